// Stand-in for the Facebook Audience Network SDK, which no registry here serves. It is loaded once
// asked to load and no longer once shown; it shows nothing, so no event reaches the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }

    public void setAdListener(InterstitialAdListener listener) {
    }
}
