/*
 * Checks that CpuCoolerActivity kills running user apps as it opens and ends with the check
 * animation and Done, and that readSystemFile returns a file's text without its trailing newline
 * and returns empty for an empty path.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tz.co.wadau.phonecleaner.utils.CleanerUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.KillRecorder.class)
public class CpuCoolerTest {

    @Before
    public void setUp() {
        Device.setFigures();
        Device.installApps();
        // KillRecorder.killed is static, so each test starts it empty.
        Device.KillRecorder.killed.clear();
    }

    @Test
    public void coolingKillsRunningUserAppsAndEndsInDone() {
        CpuCoolerActivity cooler = Robolectric.setupActivity(CpuCoolerActivity.class);
        Device.idle();

        // Of the three apps from installApps, the stopped and the system app are left alone.
        assertEquals(java.util.List.of("com.example.running"), Device.KillRecorder.killed);
        assertEquals(View.INVISIBLE, cooler.findViewById(R.id.animation_thermometer).getVisibility());
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.animation_check).getVisibility());
        assertEquals("Done", Device.text(cooler, R.id.progress_status));
        // The thermal file is read as the screen opens; without one the label keeps its text.
        int temperature = CleanerUtils.getCpuTemperature();
        // The label shows the reading less three, so a reading of 45 gives 45 - 3 = 42 followed by
        // the Celsius sign.
        assertEquals(temperature > 0 ? (temperature - 3) + "\u2103" : cooler.getString(R.string.temperature),
                Device.text(cooler, R.id.txt_temperature));
    }

    @Test
    public void systemFileReadsItsContentAndAnEmptyPathReadsEmpty() throws Exception {
        File file = File.createTempFile("temp", null);
        // A trailing newline is written so that the expected 45000 shows it is dropped.
        Files.write(file.toPath(), "45000\n".getBytes());

        assertEquals("45000", CleanerUtils.readSystemFile(file.getPath()));
        // Read apart, so that a read that waits forever fails the test instead of stopping the run.
        assertEquals("", CompletableFuture.supplyAsync(() -> {
            try {
                return CleanerUtils.readSystemFile("");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).get(10, TimeUnit.SECONDS));
    }
}
