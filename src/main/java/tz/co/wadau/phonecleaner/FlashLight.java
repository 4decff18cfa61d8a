/*
 * Turns the flash of camera "0" on and off as a torch through the camera2 API. The constructor
 * reads the flash flag and opens the camera asynchronously. onOpened then builds a preview request
 * aimed at a small off-screen SurfaceTexture and creates a session, and onConfigured stores that
 * session and starts the repeating request. turnOnFlashLight and turnOffFlashLight change
 * FLASH_MODE on the shared builder and restart repeating, so they only take effect once
 * onConfigured has run; before that, mSession is null and the call fails inside its try. close
 * sets the closed flag that onOpened checks, then releases the session, device and texture.
 */
package tz.co.wadau.phonecleaner;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FlashLight {
    private static final String TAG = FlashLight.class.getSimpleName();
    private CameraDevice mCameraDevice;
    private CameraManager mCameraManager;
    private CameraCaptureSession mSession;
    private CaptureRequest.Builder mBuilder;
    SurfaceTexture mSurfaceTexture;
    boolean flashAvailable;
    boolean closed;

    public FlashLight(Context context) {
        try {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = "0";
            CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);
            // The key yields a Boolean. If it is absent, unboxing throws, and the catch below
            // leaves flashAvailable at its default of false.
            flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashAvailable) {
                // With a null handler the callbacks run on this thread's looper, so the
                // constructor returns before the device is open and mBuilder and mSession are
                // still null.
                mCameraManager.openCamera(cameraId, new MyCameraDeviceStateCallback(), null);
            } else {
                Log.d(TAG, "Camera has no Flash");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the sizes and keeps the one no larger in both width and height than the current
     * choice. For 1920x1080, 640x480, 320x240 the choice moves to 640x480, then to 320x240. A size
     * smaller in only one dimension, such as 800x300 against 640x480, never replaces it. An empty
     * list throws, and onOpened catches that.
     */
    private Size getSmallestSize(String cameraId) throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);
        Size[] outputSize = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
        if (outputSize == null || outputSize.length == 0) {
            throw new IllegalStateException("Camera " + cameraId + "doesn't support any outputSize.");
        }
        Size chosenSize = outputSize[0];
        for (Size s : outputSize) {
            if (chosenSize.getWidth() >= s.getWidth() && chosenSize.getHeight() >= s.getHeight()) {
                chosenSize = s;
            }
        }
        return chosenSize;
    }

    public void turnOnFlashLight() {
        try {
            // The builder is shared, so the mode set here stays in every later build until the
            // other torch method changes it.
            mSession.stopRepeating();
            mBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
            mSession.setRepeatingRequest(mBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOffFlashLight() {
        try {
            mSession.stopRepeating();
            mBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
            mSession.setRepeatingRequest(mBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Closes the device even when its session never configured; a device that opens after
        // this is closed in onOpened. After it runs, the torch methods fail inside their try until
        // a new FlashLight is built.
        closed = true;
        if (null != mCameraDevice) {
            if (null != mSession) mSession.close();
            mCameraDevice.close();
            // Nulling both fields means a second close skips this block, including the texture
            // release.
            mCameraDevice = null;
            mSession = null;
            if (null != mSurfaceTexture) mSurfaceTexture.release();
        }
    }

    public boolean isFlashAvailable() {
        return flashAvailable;
    }

    /**
     * Keeps the session that the torch methods reuse.
     */
    class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            mSession = cameraCaptureSession;
            try {
                // Starts repeating with the builder as onOpened left it; no FLASH_MODE is set on
                // it at this point.
                mSession.setRepeatingRequest(mBuilder.build(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Empty, so mSession stays null and both torch methods fail inside their try.
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {

        }
    }

    class MyCameraDeviceStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // close may run before the asynchronous open completes; this device is then closed at
            // once and no fields are set.
            if (closed) {
                camera.close();
                return;
            }
            mCameraDevice = camera;
            try {
                mBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                List<Surface> outputs = new ArrayList<>();
                mSurfaceTexture = new SurfaceTexture(1);
                Size smallestSize = getSmallestSize(mCameraDevice.getId());
                // use the smallest supported buffer size
                mSurfaceTexture.setDefaultBufferSize(smallestSize.getWidth(), smallestSize.getHeight());
                Surface surface = new Surface(mSurfaceTexture);
                outputs.add(surface);
                // The request may only target a surface that is also among the session outputs
                // passed below.
                mBuilder.addTarget(surface);
                mCameraDevice.createCaptureSession(outputs, new MyCameraCaptureSessionStateCallback(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {

        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {

        }
    }
}
