/*
 * Launches through LaunchScreenActivity, which must finish, and checks the used over total figures
 * from Device.setFigures: 64 GB storage less 16 GB free gives 48.0/64.0GB, and 4 GB RAM less 1 GB
 * free gives 3.0/4.0GB.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherShowsStorageAndRamUsage() {
        Device.setFigures();
        MainActivity main = Device.launch();
        assertTrue(Robolectric.setupActivity(LaunchScreenActivity.class).isFinishing());

        assertEquals("48.0/64.0GB",
                ((TextView) main.findViewById(R.id.text_used_storage)).getText().toString());
        assertEquals("3.0/4.0GB",
                ((TextView) main.findViewById(R.id.text_used_ram)).getText().toString());
    }
}
