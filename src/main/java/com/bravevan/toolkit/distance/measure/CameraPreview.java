/*
 * Puts a camera's live image on a surface view: the view registers itself for its holder's
 * callbacks, and once the surface exists it attaches the already opened camera and starts the
 * preview, which stoppreview later halts without closing the camera.
 */
package com.bravevan.toolkit.distance.measure;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview once its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failure is only logged, so the view stays blank and no exception reaches the
            // caller.
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void stoppreview() {
        camera.stopPreview();
    }
}
