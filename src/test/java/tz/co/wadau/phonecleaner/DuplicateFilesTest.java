/*
 * Tests DuplicateFilesActivity, opened from the dashboard tile, over the four files that setUp
 * indexes. Each test runs the scan to its end and checks one behaviour: grouping and deleting,
 * select all, opening through the FileProvider, the empty state, cancelling, and the storage
 * permission.
 */
package tz.co.wadau.phonecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore.Files.FileColumns;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFilesTest {
    private File original, copy, sameSize;

    /** Two identical pictures, a third of their size with other bytes, and a smaller file. */
    @Before
    public void setUp() throws Exception {
        Device.setFigures();
        original = Device.file("DCIM/a.jpg", 3000, 1);
        copy = Device.file("Download/a.jpg", 3000, 1);
        // Equal seeds give equal bytes, so original and copy are identical, while sameSize with
        // seed 2 matches them only in length: a comparison by size alone would wrongly group it.
        sameSize = Device.file("DCIM/b.jpg", 3000, 2);
        Device.storage().add(original, FileColumns.MEDIA_TYPE_IMAGE).add(copy, FileColumns.MEDIA_TYPE_IMAGE)
                .add(sameSize, FileColumns.MEDIA_TYPE_IMAGE)
                .add(Device.file("Documents/c.txt", 500, 3), FileColumns.MEDIA_TYPE_NONE);
    }

    /**
     * Returns only after the scan's background tasks and what they post to the screen have run.
     */
    private static DuplicateFilesActivity open() throws Exception {
        DuplicateFilesActivity duplicates =
                Device.open(Device.launch(), R.id.dublicate_files, DuplicateFilesActivity.class);
        Device.finishBackground();
        return duplicates;
    }

    @Test
    public void identicalFilesAreGroupedAndTheCopyIsDeletedAfterConfirming() throws Exception {
        DuplicateFilesActivity duplicates = open();
        // One group: its header and the two identical files.
        assertEquals(3, ((RecyclerView) duplicates.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // 3.0 kB is one file's 3000 bytes, so at first only one file of the pair is counted for
        // cleaning.
        assertEquals(duplicates.getString(R.string.clean_format, "3.0 kB"), Device.text(duplicates, R.id.button_clean));

        duplicates.findViewById(R.id.button_clean).performClick();
        Device.confirm();
        Device.finishBackground();

        // Exactly one of the pair is left; the test does not fix which.
        assertNotEquals(original.exists(), copy.exists());
        // sameSize surviving shows that contents were compared, not just sizes.
        assertTrue(sameSize.exists());
    }

    @Test
    public void selectAllLeavesTheFirstCopyAndNoneDisablesCleaning() throws Exception {
        DuplicateFilesActivity duplicates = open();
        RecyclerView rows = duplicates.findViewById(R.id.recycler_view);
        CheckBox toggle = duplicates.findViewById(R.id.toggle_check);

        // The first click leaves nothing selected, so clean is disabled; the second selects all.
        toggle.performClick();
        assertFalse(duplicates.findViewById(R.id.button_clean).isEnabled());
        toggle.performClick();
        assertTrue(duplicates.findViewById(R.id.button_clean).isEnabled());
        // Row 0 is the group header; select all leaves the first file at row 1 unchecked and
        // checks its copy at row 2.
        assertFalse(((CheckBox) Device.row(rows, 1).findViewById(R.id.check_box)).isChecked());
        assertTrue(((CheckBox) Device.row(rows, 2).findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void tappingAFileOpensItThroughTheFileProvider() throws Exception {
        DuplicateFilesActivity duplicates = open();
        RecyclerView rows = duplicates.findViewById(R.id.recycler_view);
        // With no app for the file yet, tapping the first file shows a toast instead of starting
        // anything.
        Device.row(rows, 1).performClick();
        assertEquals(duplicates.getString(R.string.no_app_to_open_file), ShadowToast.getTextOfLatestToast());

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The filter matches content URIs of any image type, which is what the FileProvider hands
        // out for a .jpg.
        filter.addDataScheme("content");
        filter.addDataType("image/*");
        shadowOf(duplicates.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(duplicates.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        Device.row(rows, 1).performClick();

        Intent view = shadowOf(duplicates).getNextStartedActivity();
        assertEquals("tz.co.wadau.phone.cleaner.fileprovider", view.getData().getAuthority());
        assertEquals("image/jpeg", view.getType());
    }

    @Test
    public void noDuplicatesShowsTheEmptyState() throws Exception {
        // With the copy gone from disk no two files are identical, so nothing is grouped.
        copy.delete();
        DuplicateFilesActivity duplicates = open();
        assertEquals(View.VISIBLE, duplicates.findViewById(R.id.empty_state).getVisibility());
        assertEquals(View.GONE, duplicates.findViewById(R.id.button_clean).getVisibility());
    }

    @Test
    public void cancelStopsTheScan() throws Exception {
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTasks are queued in this list, not run, so the cancel click lands before any scan
        // work is done.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        DuplicateFilesActivity duplicates =
                Device.open(Device.launch(), R.id.dublicate_files, DuplicateFilesActivity.class);
        duplicates.findViewById(R.id.cancel_button).performClick();
        // The queued tasks run only after cancel, and idling then delivers what they post.
        waiting.forEach(Runnable::run);
        Device.idle();

        assertEquals(View.GONE, duplicates.findViewById(R.id.scanning_progress).getVisibility());
        assertEquals(View.VISIBLE, duplicates.findViewById(R.id.empty_state).getVisibility());
    }

    @Test
    public void storagePermissionDenialClosesAndGrantRerunsTheScreen() throws Exception {
        shadowOf(Device.context()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityController<DuplicateFilesActivity> denied =
                Robolectric.buildActivity(DuplicateFilesActivity.class).setup();
        // Without the permission, setup requests it.
        assertEquals(storage[0], shadowOf(denied.get()).getLastRequestedPermission().requestedPermissions[0]);
        denied.get().onRequestPermissionsResult(6, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.get().isFinishing());
        assertEquals(denied.get().getString(R.string.error_missing_permissions), ShadowToast.getTextOfLatestToast());

        ActivityController<DuplicateFilesActivity> granted =
                Robolectric.buildActivity(DuplicateFilesActivity.class).setup();
        // Granted before the result is delivered, so the scan that the grant starts can read
        // storage.
        shadowOf(Device.context()).grantPermissions(storage);
        granted.get().onRequestPermissionsResult(6, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.finishBackground();
        assertEquals(View.VISIBLE, granted.get().findViewById(R.id.recycler_view).getVisibility());
    }
}
