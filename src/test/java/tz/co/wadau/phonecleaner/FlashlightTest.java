package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests FlashlightActivity and FlashLight against one camera added through Robolectric's
 * CameraManager shadow. RecordingSession lets a test read the flash mode the app last asked for,
 * and DefaultHandlerCamera makes session callbacks post to a looper the test can idle. The tests
 * cover switching the torch, closing a camera that opens late, a camera without flash and a denied
 * camera permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FlashlightTest.RecordingSession.class, FlashlightTest.DefaultHandlerCamera.class})
public class FlashlightTest {

    /** Keeps the last repeating request that the app hands to the camera. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Static so tests can read it without reaching the session; it is not reset between tests,
         * so each check follows a click that sends a new request.
         */
        static CaptureRequest lastRequest;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request,
                CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            lastRequest = request;
            // The request still goes to the normal shadow, so the session behaves as before.
            return super.setRepeatingRequest(request, callback, handler);
        }
    }

    /** Like the framework, and unlike Robolectric's shadow, a null handler means this thread's. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class DefaultHandlerCamera extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs,
                CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    private static void addCamera(boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        // Two output sizes are registered so the characteristics carry a stream configuration map.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(320, 240)).build());
        CameraManager cameras = (CameraManager) Device.context().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", characteristics);
        // Granted up front so the activity does not have to ask for it.
        shadowOf(Device.context()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void checkboxSwitchesTheTorch() {
        addCamera(true);
        FlashlightActivity flashlight = Robolectric.setupActivity(FlashlightActivity.class);
        // Idling lets the camera open and its session be configured before the checkbox is used.
        Device.idle();
        CheckBox toggle = flashlight.findViewById(R.id.toggle_flash);

        // Each click sends a new repeating request: torch on the first, off the second.
        toggle.performClick();
        assertEquals(CameraMetadata.FLASH_MODE_TORCH,
                (int) RecordingSession.lastRequest.get(CaptureRequest.FLASH_MODE));
        toggle.performClick();
        assertEquals(CameraMetadata.FLASH_MODE_OFF,
                (int) RecordingSession.lastRequest.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void aCameraThatOpensAfterCloseIsClosedToo() {
        addCamera(true);
        FlashLight flashLight = new FlashLight(Device.context());
        // close runs before the camera has opened; idling then delivers the open, after which the
        // device must still end up closed.
        flashLight.close();
        Device.idle();

        // ShadowCameraManager keeps the last opened device in a static field, and that device's
        // shadow records in its closed field whether close was called.
        CameraDevice camera = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        assertTrue(ReflectionHelpers.<Boolean>getField(Shadow.extract(camera), "closed"));
    }

    @Test
    public void cameraWithoutFlashDisablesTheCheckbox() {
        addCamera(false);
        FlashlightActivity flashlight = Robolectric.setupActivity(FlashlightActivity.class);

        assertFalse(flashlight.findViewById(R.id.toggle_flash).isEnabled());
        assertEquals(flashlight.getString(R.string.camera_has_no_flash), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedCameraPermissionClosesTheScreen() {
        addCamera(true);
        shadowOf(Device.context()).denyPermissions(Manifest.permission.CAMERA);
        FlashlightActivity flashlight = Robolectric.setupActivity(FlashlightActivity.class);

        assertEquals(Manifest.permission.CAMERA, shadowOf(flashlight).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers a denial as the system dialog would; the screen must then finish and show the
        // missing-permission toast.
        flashlight.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(flashlight.isFinishing());
        assertEquals(flashlight.getString(R.string.error_missing_permissions), ShadowToast.getTextOfLatestToast());
    }
}
