/*
 * Drives the app from launch to the camera screen under Robolectric and saves each screen as a
 * PNG. The device is given a camera feature, the home screen is built from a launcher intent, and
 * its Start click yields the intent that builds the camera screen. write then renders each window,
 * with the camera screen's latest dialog on top. NATIVE graphics mode is what makes drawing into a
 * bitmap produce real pixels.
 */
package com.bravevan.toolkit.distance.measure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: the host's part of a phone. It launches HomeActivity as the launcher
 * does, taps Start, opens the camera screen that the tap asks for, and writes both screens to PNGs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without this feature the camera screen shows its no-camera alert instead of opening the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        write(home, null, "home.png");

        home.findViewById(R.id.start).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        // The same focal length of 4.0 appears in the distance formula that CameraActivityTest
        // checks.
        camera.cam.getParameters().set("focal-length", "4.0");
        // The latest dialog is the help dialog the camera screen shows on start, so the image
        // shows it over the screen.
        write(camera, ShadowDialog.getLatestDialog(), "camera.png");
    }

    /** Draws the activity's window, and a dialog's window centred over it, to target/name. */
    static void write(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view, at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: for an 480 by 800 window and a 400 by 300 dialog, the canvas
            // moves by (40, 250) before drawing.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The path is relative to the working directory; if the target folder does not exist
        // there, the stream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
