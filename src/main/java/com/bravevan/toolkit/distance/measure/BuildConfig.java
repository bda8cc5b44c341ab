package com.bravevan.toolkit.distance.measure;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
