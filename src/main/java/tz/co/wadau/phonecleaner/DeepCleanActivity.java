/*
 * Shows how much space large image, video, audio, document and other files take, with one
 * background task per category. onCreate binds the views and wires the five tiles to
 * LargeFilesActivity. It then starts the five tasks in parallel. Each task fills in its own tile
 * when it finishes and adds its bytes to totalLargeFilesSize, and setTotalLargeFilesSize redraws
 * the headline total split into number and unit. Storage permission handling comes from
 * FilePermissionsActivity.
 */
package tz.co.wadau.phonecleaner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import tz.co.wadau.phonecleaner.utils.MediaStoreFiles;

public class DeepCleanActivity extends FilePermissionsActivity {
	public static final String TAG = DeepCleanActivity.class.getSimpleName();
	public static final String FILE_TYPE = "tz.co.wadau.phonecleaner.FILE_TYPE";
	/**
	 * Count argument passed to every MediaStoreFiles size query in this class.
	 */
	public static final int LARGE_FILES_LIST_SIZE = 100;

	ConstraintLayout imageFiles;
	ConstraintLayout videoFiles;
	ConstraintLayout audioFiles;
	ConstraintLayout documentFiles;
	ConstraintLayout otherFiles;
	ProgressBar imageFilesProgress;
	ProgressBar videoFilesProgress;
	ProgressBar audioFilesProgress;
	ProgressBar documentFilesProgress;
	ProgressBar otherFilesProgress;
	TextView imageFilesSize;
	TextView videoFilesSize;
	TextView audioFilesSize;
	TextView documentFilesSize;
	TextView otherFilesSize;
	TextView largeFilesFound;
	TextView largeFilesFoundUnit;

	/**
	 * Running sum shared by the five tasks. It is only changed in onPostExecute, which runs on the
	 * main thread, so the additions never overlap. The value is final only after all five tasks
	 * have finished.
	 */
	long totalLargeFilesSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deep_clean);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		imageFiles = findViewById(R.id.image_files);
		videoFiles = findViewById(R.id.video_files);
		audioFiles = findViewById(R.id.audio_files);
		documentFiles = findViewById(R.id.document_files);
		otherFiles = findViewById(R.id.other_files);
		imageFilesProgress = findViewById(R.id.image_files_progress);
		videoFilesProgress = findViewById(R.id.video_files_progress);
		audioFilesProgress = findViewById(R.id.audio_files_progress);
		documentFilesProgress = findViewById(R.id.document_files_progress);
		otherFilesProgress = findViewById(R.id.other_files_progress);
		imageFilesSize = findViewById(R.id.image_files_size);
		videoFilesSize = findViewById(R.id.video_files_size);
		audioFilesSize = findViewById(R.id.audio_files_size);
		documentFilesSize = findViewById(R.id.document_files_size);
		otherFilesSize = findViewById(R.id.other_files_size);
		largeFilesFound = findViewById(R.id.large_files_found);
		largeFilesFoundUnit = findViewById(R.id.large_files_found_unit);

		// Listeners are attached before any scan starts, so a tile can be opened while its size is
		// still loading.
		setupClickListeners();

		// The thread pool executor lets the five queries run at the same time instead of one after
		// another on the default serial executor. They can finish in any order, and the running
		// total is correct whatever that order is.
		new SetLargeImageFilesSize().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		new SetLargeVideoFilesSize().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		new SetLargeAudioFilesSize().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		new SetLargeDocumentFilesSize().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		new SetOtherFilesSize().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		MediaStoreFiles.getTotalOtherLargeFilesSize(this, LARGE_FILES_LIST_SIZE);
	}

	public void setupClickListeners() {
		// File type codes understood by LargeFilesActivity
		imageFiles.setOnClickListener(v -> {
			Intent i = new Intent(this, LargeFilesActivity.class);
			i.putExtra(FILE_TYPE, 5);
			startActivity(i);
		});

		videoFiles.setOnClickListener(v -> {
			Intent i = new Intent(this, LargeFilesActivity.class);
			i.putExtra(FILE_TYPE, 6);
			startActivity(i);
		});

		audioFiles.setOnClickListener(v -> {
			Intent i = new Intent(this, LargeFilesActivity.class);
			i.putExtra(FILE_TYPE, 7);
			startActivity(i);
		});

		documentFiles.setOnClickListener(v -> {
			Intent i = new Intent(this, LargeFilesActivity.class);
			i.putExtra(FILE_TYPE, 8);
			startActivity(i);
		});

		otherFiles.setOnClickListener(v -> {
			Intent i = new Intent(this, LargeFilesActivity.class);
			i.putExtra(FILE_TYPE, 9);
			startActivity(i);
		});
	}

	/**
	 * Background query for the image total. The video, audio, document and other tasks below
	 * follow the same pattern, each with its own query and views.
	 */
	public class SetLargeImageFilesSize extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the worker thread in doInBackground and read in onPostExecute. AsyncTask
		 * makes the value visible across that hand-off.
		 */
		long fileSize = 0;

		@Override
		protected Void doInBackground(Void... voids) {
			fileSize = MediaStoreFiles.getTotalLargeImagesSize(
					DeepCleanActivity.this, LARGE_FILES_LIST_SIZE);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Added before the view check, so this category still counts toward the total if its
			// views were not found in the layout.
			totalLargeFilesSize += fileSize;
			if (imageFilesProgress != null
					&& imageFilesSize != null) {
				// Swaps the spinner for the size text once this category's number is known.
				imageFilesProgress.setVisibility(View.GONE);
				imageFilesSize.setVisibility(View.VISIBLE);
				imageFilesSize.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, fileSize)
				);
				largeFilesFound.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, totalLargeFilesSize)
				);
				// Recomputes the headline from the sum so far. With images at 2 MB and videos at 3
				// MB done, it reads 5 MB until the remaining tasks add theirs.
				setTotalLargeFilesSize(totalLargeFilesSize);
			}
		}
	}

	public class SetLargeVideoFilesSize extends AsyncTask<Void, Void, Void> {
		long fileSize = 0;

		@Override
		protected Void doInBackground(Void... voids) {
			fileSize = MediaStoreFiles.getTotalLargeVideosSize(
					DeepCleanActivity.this, LARGE_FILES_LIST_SIZE);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			totalLargeFilesSize += fileSize;
			if (videoFilesProgress != null
					&& videoFilesSize != null) {
				videoFilesProgress.setVisibility(View.GONE);
				videoFilesSize.setVisibility(View.VISIBLE);
				videoFilesSize.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, fileSize)
				);
				largeFilesFound.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, totalLargeFilesSize)
				);
				setTotalLargeFilesSize(totalLargeFilesSize);
			}
		}
	}

	public class SetLargeAudioFilesSize extends AsyncTask<Void, Void, Void> {
		long fileSize = 0;

		@Override
		protected Void doInBackground(Void... voids) {
			fileSize = MediaStoreFiles.getTotalLargeAudioSize(
					DeepCleanActivity.this, LARGE_FILES_LIST_SIZE);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			totalLargeFilesSize += fileSize;
			if (audioFilesProgress != null
					&& audioFilesSize != null) {
				audioFilesProgress.setVisibility(View.GONE);
				audioFilesSize.setVisibility(View.VISIBLE);
				audioFilesSize.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, fileSize)
				);
				largeFilesFound.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, totalLargeFilesSize)
				);
				setTotalLargeFilesSize(totalLargeFilesSize);
			}
		}
	}

	public class SetLargeDocumentFilesSize extends AsyncTask<Void, Void, Void> {
		long fileSize = 0;

		@Override
		protected Void doInBackground(Void... voids) {
			fileSize = MediaStoreFiles.getTotalLargeDocumentsSize(
					DeepCleanActivity.this, LARGE_FILES_LIST_SIZE);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// As with the other tasks, the sum grows by this category whether or not its views
			// exist.
			totalLargeFilesSize += fileSize;
			if (documentFilesProgress != null
					&& documentFilesSize != null) {
				documentFilesProgress.setVisibility(View.GONE);
				documentFilesSize.setVisibility(View.VISIBLE);
				documentFilesSize.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, fileSize)
				);
				setTotalLargeFilesSize(totalLargeFilesSize);
			}
		}
	}

	/**
	 * Same pattern for files outside the four media and document categories.
	 */
	public class SetOtherFilesSize extends AsyncTask<Void, Void, Void> {
		long fileSize = 0;

		@Override
		protected Void doInBackground(Void... voids) {
			fileSize = MediaStoreFiles.getTotalOtherLargeFilesSize(
					DeepCleanActivity.this, LARGE_FILES_LIST_SIZE);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			totalLargeFilesSize += fileSize;
			if (otherFilesProgress != null
					&& otherFilesSize != null) {
				otherFilesProgress.setVisibility(View.GONE);
				otherFilesSize.setVisibility(View.VISIBLE);
				otherFilesSize.setText(
						Formatter.formatShortFileSize(
								DeepCleanActivity.this, fileSize)
				);
				setTotalLargeFilesSize(totalLargeFilesSize);
			}
		}
	}

	/**
	 * Must run on the main thread because it writes views; every caller is an onPostExecute. The
	 * parameter shadows the field, so only the value passed in is shown.
	 */
	private void setTotalLargeFilesSize(long totalLargeFilesSize) {
		String formattedSize = Formatter.formatShortFileSize(
				this, totalLargeFilesSize);
		// Split e.g. "1.5 MB" into the number and its unit
		String size = formattedSize.replaceAll(".*?([\\d.,]+).*", "$1");
		// The first run of characters that are not digits, dots or commas becomes the unit, so
		// "1,5 MB" splits the same way. For "0 B",
		// size becomes "0" and unit " B", which is trimmed to "B".
		String unit = formattedSize.replaceAll(".*?([^\\d.,]+).*", "$1");
		// If the formatted text has no digit, the first pattern does not match and replaceAll
		// returns the whole string unchanged.
		largeFilesFound.setText(size);
		// The unit gets its own view so it can be styled apart from the number.
		largeFilesFoundUnit.setText(unit.trim());
	}
}
