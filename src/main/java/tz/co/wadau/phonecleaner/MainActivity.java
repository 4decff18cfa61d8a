/*
 * Shows the dashboard: onCreate applies the saved theme before the superclass creates anything,
 * sets the toolbar as action bar, starts the ad and adds HomeFragment to the container only on
 * first creation. The options menu has one item, and selecting any item swaps SettingsFragment
 * into the same container on the back stack.
 */
package tz.co.wadau.phonecleaner;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import tz.co.wadau.phonecleaner.ui.home.HomeFragment;
import tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;
import tz.co.wadau.phonecleaner.utils.AdManager;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

/**
 * Hosts the dashboard. Its menu opens the settings on top of it; back returns to the dashboard.
 */
public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved night mode must be in place before the views are created.
        CleanerUtils.setupTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        AdManager.initialize(this);
        AdManager.createAd();

        // After recreation the fragment manager restores the HomeFragment it already had, so
        // adding one here again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new HomeFragment(), HomeFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingsFragment())
                .addToBackStack(null)
                .commit();
        return true;
    }
}
