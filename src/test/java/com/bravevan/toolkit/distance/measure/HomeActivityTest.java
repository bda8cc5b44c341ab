/*
 * Tests the home screen under Robolectric, each test on a fresh launch with the shared ad fields
 * cleared first. Clicks are judged by the intent each one starts, and back by the rating alert and
 * the finish it leads to. The ad tests check the loaded flags of the shared interstitials.
 */
package com.bravevan.toolkit.distance.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    HomeActivity home;

    @Before
    public void start() {
        home = launch();
    }

    static void clearAds() {
        // The fields are static and can outlast a test, so each launch starts with none and loads
        // its own.
        AdWrapperActivity.interstitial = null;
        AdWrapperActivity.fbInterstitialAd = AdWrapperActivity.moreapp = null;
    }

    /** Starts the home screen as the launcher does, with no ad left from an earlier test. */
    static HomeActivity launch() {
        clearAds();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    /** Presses and releases the back key, as a person does. */
    static void back(Activity activity) {
        // Both events are needed because the activity acts on back when the tracked key is
        // released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs what back posts, such as the finish, before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent tap(int id) {
        home.findViewById(id).performClick();
        // Taking the recorded intent off the queue means each tap is checked on its own.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startAndMainIconOpenTheCameraScreen() {
        for (int id : new int[]{R.id.start, R.id.main_icon, R.id.main_icon_layout}) {
            assertEquals(CameraActivity.class.getName(), tap(id).getComponent().getClassName());
        }
    }

    @Test
    public void rateOpensOwnStorePageAndIsRemembered() {
        // Not rated on a fresh launch; tapping Rate by itself sets the flag.
        assertFalse(home.isRated());
        assertEquals("market://details?id=com.bravevan.toolkit.distance.measure",
                tap(R.id.rate_app).getDataString());
        assertTrue(home.isRated());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        back(home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        // The neutral button both finishes and marks the app rated.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(home.isRated());

        // Clears the recorded alert so that the absence of one reads as null below.
        ShadowAlertDialog.reset();
        // A new launch still sees the rated mark, so back now finishes without asking.
        start();
        back(home);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(home.isFinishing());
    }

    @Test
    public void cancelingTheRatingFinishesUnrated() {
        back(home);
        // The positive button finishes too but leaves the app unrated, so a later back would ask
        // again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertFalse(home.isRated());
    }

    @Test
    public void sisterAppButtonOpensItsStorePage() {
        assertEquals("market://details?id=com.bravevan.toolkit.metaldetector",
                tap(R.id.market_metal).getDataString());
    }

    @Test
    public void privacyPolicyLinksToItsAddress() {
        Spanned text = (Spanned) ((TextView) home.findViewById(R.id.privacy_policy)).getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The label's first link points at the address held in the privacy_policy string.
        assertEquals(home.getString(R.string.privacy_policy), links[0].getURL());
    }

    @Test
    public void moreAppsShowsTheMoreAppsAdThenTheReloadedInterstitial() {
        assertTrue(AdWrapperActivity.moreapp.isAdLoaded());
        tap(R.id.more_app);
        // Showing the more-apps ad spends it, while the other interstitial is loaded and ready for
        // the next tap.
        assertFalse(AdWrapperActivity.moreapp.isAdLoaded());
        assertTrue(AdWrapperActivity.fbInterstitialAd.isAdLoaded());
        tap(R.id.more_app);
        // Shown, then asked to load again.
        assertTrue(AdWrapperActivity.fbInterstitialAd.isAdLoaded());
    }
}
