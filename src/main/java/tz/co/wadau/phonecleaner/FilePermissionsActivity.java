/*
 * Base for screens that need storage write access. onStart asks for any missing permission. The
 * result callback closes the screen if any permission is refused and recreates it once all are
 * granted, so subclasses can check hasPermissions in onCreate and start their work on the second
 * pass. Subclasses can override getRequiredPermissions to ask for a different set.
 */
package tz.co.wadau.phonecleaner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class FilePermissionsActivity extends AppCompatActivity {
	private static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 6;
	private static final String[] REQUIRED_PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!hasPermissions(this, getRequiredPermissions())) {
			// Below API level M, ActivityCompat is used; from M on, the platform method is called
			// directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				ActivityCompat.requestPermissions(this,
						getRequiredPermissions(),
						REQUEST_CODE_REQUIRED_PERMISSIONS
				);
			} else {
				requestPermissions(getRequiredPermissions(),
						REQUEST_CODE_REQUIRED_PERMISSIONS);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CODE_REQUIRED_PERMISSIONS) {
			for (int grantResult : grantResults) {
				// One refusal is enough to close the screen with a message.
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					Toast.makeText(this,
							R.string.error_missing_permissions,
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}
			// Also reached when grantResults is empty, because the loop then finds no refusal.
			recreate();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected String[] getRequiredPermissions() {
		return REQUIRED_PERMISSIONS;
	}

	/**
	 * Returns true for an empty list, and false as soon as one permission is not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
