package cz.syrerio.app.photoreporter.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import timber.log.Timber;

/**
 * Shows the camera's preview on the given SurfaceView: it starts when the surface exists,
 * restarts when the surface changes and stops when it goes. The camera stays open (its owner
 * releases it); with a null camera there is nothing to show.
 */
public class CameraPreview implements SurfaceHolder.Callback {

    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera, SurfaceView surfaceView) {
        mCamera = camera;
        // Registering the callback is the only wiring. The preview starts on the next
        // surfaceCreated.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        // If setPreviewDisplay fails, the exception skips startPreview and is only logged.
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change can be reported while there is no surface to attach.
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        // The preview is stopped before the changed surface is attached again; surfaceCreated
        // restarts it.
        mCamera.stopPreview();
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here. Releasing the camera is left to its owner.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
