/*
 * Exercises the camera screen under Robolectric, each test reaching it as a person does: open sets
 * the camera feature, launches home, taps Start and builds the activity from the started intent. A
 * shadow camera can be made busy for a set number of opens. Helpers send touches down the screen's
 * centre column, click dialog views and feed locations. Each helper drains the main looper so
 * posted work has run before the next assertion.
 */
package com.bravevan.toolkit.distance.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Registers BusyCamera so every Camera.open in these tests goes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.BusyCamera.class)
public class CameraActivityTest {

    /** A camera that another app holds for the next {@code failures} opens. */
    @Implements(android.hardware.Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static because the shadowed open is static; open() sets it back to 0 after setup so a
         * busy camera does not outlast setup.
         */
        static int failures;

        @Implementation
        protected static android.hardware.Camera open() {
            // Post-decrement: at 1 this open throws and leaves 0, so the next open succeeds; at 0
            // it drops to -1 and passes through.
            if (failures-- > 0) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }
    }

    ActivityController<CameraActivity> controller;
    CameraActivity camera;

    /** Opens the camera screen from the home screen's Start, on a device with a camera. */
    void open(boolean hasCamera) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
        HomeActivity home = HomeActivityTest.launch();
        home.findViewById(R.id.start).performClick();
        controller = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity());
        camera = controller.setup().get();
        // Cleared only after setup, so opens during create and resume can fail while later ones,
        // such as after a pause, succeed.
        BusyCamera.failures = 0;
        // cam stays null when every open failed, so the focal length is set only on a real camera.
        if (camera.cam != null) {
            camera.cam.getParameters().set("focal-length", "4.0");
        }
    }

    String text(int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    void touch(int action, float y) {
        float x = camera.screenWidth / 2;
        camera.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Drags the handle up by 100 px and lets go. */
    void drag() {
        // The handle sits displacement above the vertical centre, so the down event lands on it
        // before the 100 px move.
        float y = camera.screenHeight / 2 - camera.rectView.getDisplacement();
        touch(MotionEvent.ACTION_DOWN, y);
        touch(MotionEvent.ACTION_MOVE, y - 100);
        // Checked while the finger is still down, before the up event moves the help on to the
        // reset step.
        assertEquals(camera.getString(R.string.heightHelp1), text(R.id.helpText1));
        touch(MotionEvent.ACTION_UP, y - 100);
    }

    void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs work the click posted, such as a dismissal, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePreviewUnderTheOutlineAndHelp() {
        open(true);
        FrameLayout preview = camera.findViewById(R.id.camera_preview);
        CameraPreview surface = (CameraPreview) preview.getChildAt(0);
        // The fake holder never creates a surface itself, so the test calls the first registered
        // callback, the preview that registered itself in its constructor.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
        assertTrue(shadowOf(camera.cam).isPreviewing());
        assertEquals(camera.rectView, ((ViewGroup) camera.findViewById(R.id.rectangleViewLayout)).getChildAt(0));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        click(help, R.id.dialog_ok);
        assertFalse(help.isShowing());
        // The wake lock is held while the screen is in front; the pause test checks it is let go.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void withoutACameraTheAlertsOkFinishes() {
        open(false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void draggingTheHandleShowsTheDistance() {
        open(true);
        float displacement = camera.rectView.getDisplacement();
        drag();
        // A 100 px upward drag moves the handle by 50, half the finger's travel.
        assertEquals(displacement + 50, camera.rectView.getDisplacement(), 0.001);
        // Focal length 4.0 times the default 1 m height times screen height, over twice the new
        // displacement and the constants shown; with screenHeight 800 and new displacement 100
        // this is 3200 / 454, about 7.05.
        float expected = 4.0f * 1 * camera.screenHeight / ((displacement + 50) * 2 * .00227f * 1000);
        assertEquals(expected, camera.distance, 0.001);
        assertEquals(camera.unitConversion(expected, 1), text(R.id.distanceIndicator));
        assertEquals(camera.getString(R.string.resetHelp1), text(R.id.helpText1));
        assertEquals(camera.getString(R.string.resetHelp2), text(R.id.helpText2));
    }

    @Test
    public void withTheCameraInUseDraggingShowsNoDistance() {
        // Ten failures outlast every open during setup, so cam stays null.
        BusyCamera.failures = 10;
        open(true);
        drag();
        // Without a camera the drag still advances the help, but the distance stays 0.
        assertEquals(0, camera.distance, 0);
        assertEquals(camera.getString(R.string.resetHelp1), text(R.id.helpText1));
    }

    @Test
    public void restartClearsTheDistance() {
        open(true);
        drag();
        camera.findViewById(R.id.restart).performClick();
        // Restart returns to the default 1.00 m height, a zero distance and the first help step.
        assertEquals("0.00m", text(R.id.distanceIndicator));
        assertEquals("1.00m", text(R.id.heightIndicator));
        assertEquals(camera.getString(R.string.distanceHelp1), text(R.id.helpText1));
        assertEquals(camera.getString(R.string.distanceHelp2), text(R.id.helpText2));
    }

    @Test
    public void aUnitChangeRerendersHeightAndDistance() {
        open(true);
        camera.findViewById(R.id.setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.units)).setSelection(2);
        // The selection reaches the screen through the looper, so the labels change only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is centimetres, so the 1 m default height reads 100.00cm.
        assertEquals("100.00cm", text(R.id.heightIndicator));
        assertEquals("0.00cm", text(R.id.distanceIndicator));
        click(settings, R.id.settingSubmit);
        assertFalse(settings.isShowing());
    }

    @Test
    public void phoneHeightIsStoredInMetres() {
        open(true);
        // The first pass stores 170 cm; the empty and lone-dot entries that follow must leave the
        // stored 1.7 m as it was.
        for (String typed : new String[]{"170", "", "."}) {
            camera.findViewById(R.id.setting).performClick();
            // editHeight in the settings dialog opens the height dialog, which then becomes the
            // latest dialog.
            click(ShadowDialog.getLatestDialog(), R.id.editHeight);
            Dialog height = ShadowDialog.getLatestDialog();
            ((Spinner) height.findViewById(R.id.heightunits)).setSelection(2);
            ((EditText) height.findViewById(R.id.ageValue)).setText(typed);
            click(height, R.id.submit);
            assertEquals(1.7f, camera.myheight, 0.0001);
            Dialog reopened = ShadowDialog.getLatestDialog();
            // Submitting reopens settings, whose editHeight field now reads 170.00cm.
            assertEquals("170.00cm", ((EditText) reopened.findViewById(R.id.editHeight)).getText().toString());
            click(reopened, R.id.settingSubmit);
        }
    }

    @Test
    public void helpOpensTheHelpDialog() {
        open(true);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        camera.findViewById(R.id.help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        click(help, R.id.dialog_ok);
        assertFalse(help.isShowing());
    }

    void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The manager's shadow hands the location to the screen's registered listener, and idling
        // runs it.
        shadowOf(camera.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationFixesFillTheLabels() {
        open(true);
        fix(12.5, 25);
        assertEquals("latitude:12.50", text(R.id.positonLat));
        assertEquals("longitude25.00", text(R.id.positonLong));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.positonLat).getVisibility());
        fix(0, 0);
        // A location at 0, 0 hides both labels rather than showing zeros.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.positonLat).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.positonLong).getVisibility());
    }

    @Test
    public void backShowsTheAdLoadedAtHomeAndFinishes() {
        open(true);
        // interstitial is static on AdWrapperActivity, so the ad the home screen loaded is the one
        // seen here.
        assertTrue(AdWrapperActivity.interstitial.isLoaded());
        HomeActivityTest.back(camera);
        assertTrue(camera.isFinishing());
        assertTrue(AdWrapperActivity.interstitial.isLoaded());
    }

    @Test
    public void backWithNoAdLoadedJustFinishes() {
        open(true);
        // Nulls all three ad fields, so back has to finish with no ad at all.
        HomeActivityTest.clearAds();
        HomeActivityTest.back(camera);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensIt() {
        open(true);
        android.hardware.Camera first = camera.cam;
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        // Pause removes the preview view as well as releasing the camera.
        assertEquals(0, ((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildCount());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After destroy no location listener is left registered.
        assertTrue(shadowOf(camera.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aCameraInUseAtCreateIsShownOnResumeAndReleasedOnPause() {
        // Only the open during create fails; the one on resume succeeds, so that camera is
        // previewed and later released.
        BusyCamera.failures = 1;
        open(true);
        android.hardware.Camera opened = camera.cam;
        assertTrue(((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        controller.pause();
        assertTrue(shadowOf(opened).isReleased());
    }

    @Test
    public void unitsConvertBothWays() {
        open(true);
        // Unit 0 gives whole feet and inches: 1 m is about 39.37 in, which reads as 3 feet 3 Inch.
        assertEquals("3 feet 3 Inch", camera.unitConversion(1, 0));
        // Index 0 stays unused since unit 0 is checked above; the millimetre text carries a
        // thousands separator.
        String[] shown = {null, "1.50m", "150.00cm", "1,500.00mm", "59.06Inch"};
        // Each entry is 1.5 m in that unit, for example 1.5 / 0.0254 is about 59.0551 inches.
        float[] typed = {0, 1.5f, 150, 1500, 59.0551f};
        for (int unit = 1; unit <= 4; unit++) {
            camera.setPhoneHeight(typed[unit], unit);
            assertEquals(1.5f, camera.myheight, 0.001);
            assertEquals(shown[unit], camera.unitConversion(camera.myheight, unit));
        }
    }
}
