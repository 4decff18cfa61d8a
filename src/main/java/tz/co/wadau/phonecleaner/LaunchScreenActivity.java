/*
 * Opens MainActivity from onCreate and finishes at once, so it sets no layout and leaves nothing
 * on the back stack.
 */
package tz.co.wadau.phonecleaner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts {@link MainActivity}.
 */
public class LaunchScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
