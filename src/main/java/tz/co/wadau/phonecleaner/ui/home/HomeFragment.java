/*
 * Runs the home screen: two arc gauges show how much storage and RAM are in use, and a set of
 * tiles and a floating button each open a cleaning tool activity. The Context captured in onAttach
 * is shared by every click listener and by the memory query. onViewCreated looks up all views and
 * wires the listeners. Each onResume recomputes both gauges, so the gauges and labels are
 * refreshed whenever the screen comes back into view.
 */
package tz.co.wadau.phonecleaner.ui.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tz.co.wadau.phonecleaner.BatteryServerActivity;
import tz.co.wadau.phonecleaner.CpuCoolerActivity;
import tz.co.wadau.phonecleaner.DeepCleanActivity;
import tz.co.wadau.phonecleaner.DuplicateFilesActivity;
import tz.co.wadau.phonecleaner.JunkFilesActivity;
import tz.co.wadau.phonecleaner.PhoneBoostActivity;
import tz.co.wadau.phonecleaner.R;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class HomeFragment extends Fragment {
   public static final String TAG = HomeFragment.class.getSimpleName();

  LinearLayout junkFiles;
  LinearLayout cpuCooler;
  LinearLayout batteryServer;
  LinearLayout phoneBoost;
  AppCompatTextView txtUsedStorage;
  AppCompatTextView txtUsedRam;
  LinearLayout largeFiles;
  LinearLayout dublicateFiles;

  ArcProgress progressStorage;
  ArcProgress progressMemory;
  /**
   * Set in onAttach and used for every Intent and memory query, so it is null until the fragment
   * is attached.
   */
  private Context context;

  public HomeFragment() {
    // Required empty public constructor
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_home, container, false);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The gauges and text views stored here are read by onResume, which relies on the fragment
    // lifecycle running onViewCreated before onResume.
    progressStorage = view.findViewById(R.id.arc_progress_storage);
    progressMemory = view.findViewById(R.id.arc_progress_memory);

    junkFiles = view.findViewById(R.id.junk_files);
    cpuCooler = view.findViewById(R.id.cpu_cooler);
    batteryServer = view.findViewById(R.id.battery_server);
    phoneBoost = view.findViewById(R.id.phone_boost);

    txtUsedStorage = view.findViewById(R.id.text_used_storage);
    txtUsedRam = view.findViewById(R.id.text_used_ram);

    largeFiles = view.findViewById(R.id.large_files);
    dublicateFiles = view.findViewById(R.id.dublicate_files);

    junkFiles.setOnClickListener(view1 -> startActivity(new Intent(context, JunkFilesActivity.class)));

    cpuCooler.setOnClickListener(view1 -> startActivity(new Intent(context, CpuCoolerActivity.class)));

    phoneBoost.setOnClickListener(view1 -> startActivity(new Intent(context, PhoneBoostActivity.class)));

    batteryServer.setOnClickListener(view1 -> startActivity(new Intent(context, BatteryServerActivity.class)));

    largeFiles.setOnClickListener(view1 -> startActivity(new Intent(context, DeepCleanActivity.class)));

    dublicateFiles.setOnClickListener(view1 -> startActivity(new Intent(context, DuplicateFilesActivity.class)));

    FloatingActionButton start_boost = view.findViewById(R.id.clean_memory);
    // The floating button opens the same activity as the phoneBoost tile.
    start_boost.setOnClickListener(view1 -> startActivity(new Intent(context, PhoneBoostActivity.class)));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Running on every resume means the gauges refresh after the user returns from a tool activity
    // that may have freed space or memory.
    showStorageUsage(progressStorage);
    showMemoryUsage(progressMemory);
  }

  /**
   * Reads total and free bytes of the external storage root, converts both to GB with bytesToGB,
   * and takes used as their difference. For example, total 64.0 and free 16.0 give used 48.0 and
   * progress (48 * 100) / 64 = 75.
   */
  private void showStorageUsage(ArcProgress arcProgress) {
    String storagePath = Environment.getExternalStorageDirectory().toString();
    long bytesTotal = CleanerUtils.getTotalStorageSpace(storagePath);
    double totalStorage = CleanerUtils.bytesToGB(bytesTotal);

    long bytesFree = CleanerUtils.getFreeStorageSpace(storagePath);
    double freeStorage = CleanerUtils.bytesToGB(bytesFree);

    float used = (float) (totalStorage - freeStorage);

    // The int cast truncates the percentage, so 74.9 becomes 74. The animation always starts from
    // 0, so the arc refills on every resume.
    ObjectAnimator progressAnimator =
        ObjectAnimator.ofInt(arcProgress, "progress", 0, (int) ((used * 100) / totalStorage));
    progressAnimator.setDuration(1200);
    progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    progressAnimator.start();

    Log.d(TAG,
        "Free: " + freeStorage + " Used: " + used + " Total: " + totalStorage);

    // Built by plain string concatenation, so used (a float) and totalStorage (a double) appear
    // with Java's default number formatting and no rounding here.
    String storage = (used + "/" + totalStorage + "GB");
    txtUsedStorage.setText(storage);
  }

  /**
   * Same steps as showStorageUsage, but total and available figures come from the device memory
   * queries on the attached context.
   */
  private void showMemoryUsage(ArcProgress arcProgress) {
    long bytesTotal = CleanerUtils.getDeviceTotalMemory(context);
    double totalMemory = CleanerUtils.bytesToGB(bytesTotal);

    long bytesFree = CleanerUtils.getDeviceAvailableMemory(context);
    double freeMemory = CleanerUtils.bytesToGB(bytesFree);

    float used = (float) (totalMemory - freeMemory);
    ObjectAnimator progressAnimator =
        ObjectAnimator.ofInt(arcProgress, "progress", 0, (int) ((used * 100) / totalMemory));
    progressAnimator.setDuration(1200);
    progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    progressAnimator.start();

    String memory = (used + "/" + totalMemory + "GB");
    txtUsedRam.setText(memory);
  }

}
