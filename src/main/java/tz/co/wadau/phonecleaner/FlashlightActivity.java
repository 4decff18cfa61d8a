/*
 * Screen with a checkbox that switches the torch on and off. A new FlashLight is built in each
 * onResume and closed in onStop, and the checkbox listener forwards the checked state to whichever
 * instance is current. onStart asks for CAMERA when it is missing; onRequestPermissionsResult
 * finishes on any denial and otherwise recreates the activity, so a fresh FlashLight opens the
 * camera with the permission held.
 */
package tz.co.wadau.phonecleaner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

public class FlashlightActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 5;
    private static final String[] REQUIRED_PERMISSIONS =
            new String[]{
                    Manifest.permission.CAMERA,
            };
    public static final String TAG = FlashlightActivity.class.getSimpleName();
    MaterialCheckBox toggleFlashButton;
    FlashLight flashLight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggleFlashButton = findViewById(R.id.toggle_flash);
        toggleFlashButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The listener can fire before onResume has built the first FlashLight.
            if (flashLight == null) {
                return;
            }
            if (isChecked) {
                flashLight.turnOnFlashLight();
            } else {
                flashLight.turnOffFlashLight();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the new FlashLight is assigned, so the uncheck reaches the old instance or
        // hits the null check rather than the new torch.
        toggleFlashButton.setChecked(false); // turn flash off
        flashLight = new FlashLight(this);
        // The flag is set synchronously in the constructor, even though the camera opens later.
        if (!flashLight.isFlashAvailable()) {
            toggleFlashButton.setEnabled(false);
            Toast.makeText(this, R.string.camera_has_no_flash, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasPermissions(this, getRequiredPermissions())) {
            // Below M this goes through ActivityCompat; from M on it calls the platform method
            // directly. onStart runs before onResume, so the first FlashLight may be built before
            // the answer arrives.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, getRequiredPermissions(), REQUEST_CODE_REQUIRED_PERMISSIONS);
            } else {
                requestPermissions(getRequiredPermissions(), REQUEST_CODE_REQUIRED_PERMISSIONS);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the camera each time the screen leaves view; onResume builds a replacement.
        flashLight.close();
        toggleFlashButton.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUIRED_PERMISSIONS) {
            for (int grantResult : grantResults) {
                // A single denial finishes the screen. An empty result array skips the loop and
                // still leads to recreate.
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, R.string.error_missing_permissions, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
            recreate();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    /**
     * Stops at the first permission not granted. An empty argument list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
