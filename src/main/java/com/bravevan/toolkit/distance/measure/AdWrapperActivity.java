package com.bravevan.toolkit.distance.measure;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of both screens, holding the interstitial ads. They are static so that the ads the home
 * screen loads are the ones the camera screen shows.
 */
public class AdWrapperActivity extends Activity {

    static InterstitialAd interstitial;
    static com.facebook.ads.InterstitialAd fbInterstitialAd, moreapp;

    void loadAdmobInterstitial() {
        if (interstitial == null) {
            interstitial = new InterstitialAd(getApplicationContext());
        }
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    void loadFBInterstitialAd() {
        if (fbInterstitialAd == null) {
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(), "interstitial");
        }
        fbInterstitialAd.loadAd();
    }

    void loadMoreApp() {
        if (moreapp == null) {
            moreapp = new com.facebook.ads.InterstitialAd(getApplicationContext(), "more_app");
        }
        moreapp.loadAd();
    }

    /** Asks for the next Facebook interstitial once the shown one is closed. */
    void setFBIntersttialListener() {
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFBInterstitialAd();
            }
        });
    }
}
