/*
 * Scans four kinds of junk in a background task, shows them as sections of one list and lets the
 * user clean the selected items. ListJunks builds one JunksAdapter per kind off the main thread
 * and installs the sectioned adapter in onPostExecute. The memory and gallery sections are always
 * added; the cached-files and obsolete-APK sections are added only when non-empty. Selection
 * changes arrive through onJunkSelectedListener, which recomputes the total size and the button
 * label. The button starts the progress animation and passes the selected junk to
 * CleanerUtils.cleanJunkFiles.
 */
package tz.co.wadau.phonecleaner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.adapter.JunksAdapter;
import tz.co.wadau.phonecleaner.model.Junk;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class JunkFilesActivity extends FilePermissionsActivity implements JunksAdapter.OnJunkSelectedListener {
    public static final String TAG = JunkFilesActivity.class.getSimpleName();
    RecyclerView recyclerView;
    TextView foundJunks, foundJunksUnit;
    ExtendedFloatingActionButton optimize;
    ProgressBar progressBar;

    JunksAdapter obsoleteApksAdapter, galleryThumbAdapter, appJunksAdapter, memoryJunkAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        foundJunks = findViewById(R.id.junks_found);
        foundJunksUnit = findViewById(R.id.junk_found_unit);
        optimize = findViewById(R.id.optimize);
        ConstraintLayout cleaningProgress = findViewById(R.id.cleaning_progress);
        progressBar = findViewById(R.id.progress_circular);
        recyclerView = findViewById(R.id.recycler_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The four section adapters exist only after ListJunks.doInBackground. getSelectedJunks
        // and everything that sums sizes depend on them, so the clean button stays off until then.
        new ListJunks().execute();
        optimize.setOnClickListener(view -> {
            CleanerUtils.setProgressAnimation(this, cleaningProgress);
            CleanerUtils.cleanJunkFiles(this, getSelectedJunks());
        });
    }

    /**
     * Shows the same selected-total size as the clean button, split into a number view and a unit
     * view.
     */
    private void showFoundJunk() {
        // show the amount of Junk Found
        String junkSize = Formatter.formatShortFileSize(this, getTotalSelectedJunkSize());
        // "1.2 MB" gives number "1.2", and "1,2 MB" gives "1,2". The unit pattern takes the first
        // run of characters that are not digits, dots or commas, " MB", which is trimmed to "MB".
        String number = junkSize.replaceAll(".*?([\\d.,]+).*", "$1");
        String unit = junkSize.replaceAll(".*?([^\\d.,]+).*", "$1");
        foundJunks.setText(number);
        foundJunksUnit.setText(unit.trim());
    }

    /**
     * Gathers selections in the order memory, gallery, cached, obsolete. It queries all four
     * adapters, including ones left out of the list because their section was empty.
     */
    private List<Junk> getSelectedJunks() {
        List<Junk> junks = new ArrayList<>();
        junks.addAll(memoryJunkAdapter.getSelectedJunks());
        junks.addAll(galleryThumbAdapter.getSelectedJunks());
        junks.addAll(appJunksAdapter.getSelectedJunks());
        junks.addAll(obsoleteApksAdapter.getSelectedJunks());
        return junks;
    }

    /**
     * The label carries the formatted total. The button is disabled at zero, so an empty selection
     * cannot start a clean.
     */
    private void setCleanButton(ExtendedFloatingActionButton cleanButton) {
        long selectedJunkSize = getTotalSelectedJunkSize();
        cleanButton.setText(getString(R.string.clean_format, Formatter.formatShortFileSize(this, selectedJunkSize)));
        if (selectedJunkSize == 0) {
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }
    }

    /**
     * Sums the sizes of every selected item, for example 1000 + 2000 + 500 = 3500 bytes, before
     * any formatting.
     */
    public long getTotalSelectedJunkSize() {
        // get the sum of each junk selected
        long junkSize = 0;
        for (Junk junk : getSelectedJunks()) {
            junkSize = junkSize + junk.getSize();
        }
        return junkSize;
    }

    @Override
    public void onJunkSelectedListener(Junk junk) {
        setCleanButton(optimize);
    }


    /**
     * The adapter fields are written on the background thread and only read by the UI after
     * onPostExecute.
     */
    private class ListJunks extends AsyncTask<Void, Void, Void> {
        SectionedRecyclerViewAdapter recyclerViewAdapter;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the scan; the button stays disabled until
            // setCleanButton runs after the scan.
            progressBar.setVisibility(View.VISIBLE);
            optimize.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<Junk> apkJunks = CleanerUtils.getApkJunk(JunkFilesActivity.this);
            List<Junk> obsoleteApksJunks = CleanerUtils.getObsoleteApks(JunkFilesActivity.this);
            List<Junk> galleryJunks = CleanerUtils.getGalleryThumbJunks(JunkFilesActivity.this);
            List<Junk> memoryJunks = CleanerUtils.getMemoryJunk(JunkFilesActivity.this);
            recyclerViewAdapter = new SectionedRecyclerViewAdapter();
            // The memory and gallery sections get empty titles; the other two get string
            // resources.
            memoryJunkAdapter = new JunksAdapter(JunkFilesActivity.this, "", memoryJunks);
            galleryThumbAdapter = new JunksAdapter(JunkFilesActivity.this, "", galleryJunks);
            appJunksAdapter = new JunksAdapter(JunkFilesActivity.this, getString(R.string.cached_files), apkJunks);
            obsoleteApksAdapter = new JunksAdapter(JunkFilesActivity.this, getString(R.string.obsolete_apk_files), obsoleteApksJunks);
            recyclerViewAdapter.addSection(memoryJunkAdapter);
            recyclerViewAdapter.addSection(galleryThumbAdapter);
            // Empty cached and obsolete lists are left out of the view, but their adapters still
            // exist for getSelectedJunks.
            if (apkJunks.size() > 0)
                recyclerViewAdapter.addSection(appJunksAdapter);
            if (obsoleteApksJunks.size() > 0)
                recyclerViewAdapter.addSection(obsoleteApksAdapter);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(recyclerViewAdapter);
            // Both calls sum the selection afresh, now that all four adapters exist.
            setCleanButton(optimize);
            showFoundJunk();
        }
    }
}
