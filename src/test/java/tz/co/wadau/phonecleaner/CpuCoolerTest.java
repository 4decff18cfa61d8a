package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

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
        Device.KillRecorder.killed.clear();
    }

    @Test
    public void coolingKillsRunningUserAppsAndEndsInDone() {
        CpuCoolerActivity cooler = Robolectric.setupActivity(CpuCoolerActivity.class);
        Device.idle();

        assertEquals(java.util.List.of("com.example.running"), Device.KillRecorder.killed);
        assertEquals(View.INVISIBLE, cooler.findViewById(R.id.animation_thermometer).getVisibility());
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.animation_check).getVisibility());
        assertEquals("Done", ((TextView) cooler.findViewById(R.id.progress_status)).getText().toString());
        // The thermal file is read as the screen opens; without one the label keeps its text.
        int temperature = CleanerUtils.getCpuTemperature();
        assertEquals(temperature > 0 ? (temperature - 3) + "\u2103" : cooler.getString(R.string.temperature),
                ((TextView) cooler.findViewById(R.id.txt_temperature)).getText().toString());
    }

    @Test(timeout = 20000)
    public void systemFileReadsItsContentAndAnEmptyPathReadsEmpty() throws Exception {
        File file = File.createTempFile("temp", null);
        Files.write(file.toPath(), "45000\n".getBytes());

        assertEquals("45000", CleanerUtils.readSystemFile(file.getPath()));
        assertEquals("", CleanerUtils.readSystemFile(""));
    }
}
