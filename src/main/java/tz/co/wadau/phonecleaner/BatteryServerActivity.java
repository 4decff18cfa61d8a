/*
 * Shows installed apps that are neither stopped, system nor this app, and lets the user pick some
 * to pass to CleanerUtils.killRunningApps. The adapter reports each selection change back through
 * onAppSelectedListener, which keeps the select-all checkbox and the hibernate button in step with
 * the selection. Pressing the button shows a progress overlay that ends in a check animation,
 * optionally after an interstitial ad from AdManager. A battery broadcast receiver updates the
 * level text and lives from onCreate to onDestroy.
 */
package tz.co.wadau.phonecleaner;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.adapter.AppsAdapter;
import tz.co.wadau.phonecleaner.utils.AdManager;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class BatteryServerActivity extends AppCompatActivity implements AppsAdapter.OnAppSelectedListener {

    ExtendedFloatingActionButton hibernate;
    ConstraintLayout hibernatingProgress;
    LottieAnimationView animationRocket, animationCheck;
    TextView progressStatusText, batteryLevel;

    public static final String TAG = BatteryServerActivity.class.getSimpleName();
    private MaterialCheckBox toggleCheck;
    List<ApplicationInfo> runningApps;
    private AppsAdapter appsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_server);
        Toolbar toolbar = findViewById(R.id.toolbar);
        hibernate = findViewById(R.id.optimize);
        toggleCheck = findViewById(R.id.toggle_check);
        hibernatingProgress = findViewById(R.id.boosting_progress);
        animationRocket = findViewById(R.id.animation_rocket);
        animationCheck = findViewById(R.id.animation_check);
        progressStatusText = findViewById(R.id.progress_status);
        batteryLevel = findViewById(R.id.battery_level);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right away and not just on the next change; the matching unregister is in onDestroy.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Kept as a field because setupCheckbox compares the selection size against this list's
        // size.
        runningApps = getRunningApps();

        RecyclerView recyclerView = findViewById(R.id.recycler_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appsAdapter = new AppsAdapter(this, runningApps);
        recyclerView.setAdapter(appsAdapter);

        // setChecked calls made in setupCheckbox also reach this listener whenever the state
        // actually flips, so it then runs checkAll or unCheckAll as well.
        toggleCheck.setOnCheckedChangeListener(checkedChangeListener);

        hibernate.setOnClickListener(view -> {
            setProgressAnimation();
            // Turns the adapter's selected ApplicationInfo entries into the list of strings that
            // killRunningApps takes.
            List<String> selectedApplications = CleanerUtils.getSelectedApps(appsAdapter.getSelectedApps());
            Log.d("here", selectedApplications.toString());
            CleanerUtils.killRunningApps(this, selectedApplications);
        });
    }

    /**
     * Select-all toggle: checking selects every listed app and enables the button, unchecking
     * clears them all and disables it.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        if (isChecked) {
            appsAdapter.checkAll();
            hibernate.setEnabled(true);
        } else {
            appsAdapter.unCheckAll();
            hibernate.setEnabled(false);
        }
    };

    /**
     * FLAG_STOPPED marks an app in the stopped state, such as one never launched or one
     * force-stopped, so such apps are left out of the list.
     */
    private static boolean isStopped(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    private static boolean isSystem(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Keeps this app's own package out of the list by comparing against getPackageName().
     */
    private boolean isSweepApp(ApplicationInfo info) {
        return TextUtils.equals(info.packageName, getPackageName());
    }

    /**
     * Here "running" means installed, not stopped, not system and not this package; no process
     * list is queried. All three tests must pass for an app to be added.
     */
    private List<ApplicationInfo> getRunningApps() {
        final PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> packages =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> runningApps = new ArrayList<>();
        for (ApplicationInfo info : packages)
            if ( !isStopped(info) & !isSystem(info) & !isSweepApp(info) )
                runningApps.add(info);
        return runningApps;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBatInfoReceiver);
    }

    @Override
    public void onAppSelectedListener(ApplicationInfo applicationInfo) {
        setupCheckbox();
        setupButton();
    }

    /**
     * Only the two extremes move the toggle. With 5 listed apps, 0 selected unchecks it, 5
     * selected checks it, and 3 selected leaves it as it was.
     */
    public void setupCheckbox() {
        int selected = appsAdapter.getSelectedApps().size();

        if (selected == 0)
            toggleCheck.setChecked(false);
        else if ( selected == runningApps.size() )
            toggleCheck.setChecked(true);
    }

    /**
     * The button is enabled exactly when at least one app is selected.
     */
    public void setupButton() {
        if (appsAdapter.getSelectedApps().size() == 0)
            hibernate.setEnabled(false);
        else
            hibernate.setEnabled(true);
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw EXTRA_LEVEL value is shown as it is, and 0 is used if the extra is missing.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryLevel.setText(String.valueOf(level));
        }
    };

    /**
     * Shows the overlay, then stops the rocket after 5000 ms. If no ad is ready, the view switches
     * straight to the check animation. If an ad is ready, it is shown and the switch happens only
     * in onAdClosed, which also calls AdManager.createAd.
     */
    private void setProgressAnimation() {
        hibernatingProgress.setVisibility(View.VISIBLE);
        // A no-argument Handler binds to the current thread's looper, here the main thread, so the
        // delayed block may touch views.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            animationRocket.cancelAnimation();
            InterstitialAd ad = AdManager.getAd();
            if (ad != null) {
                ad.show();
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        animationRocket.setVisibility(View.INVISIBLE);
                        animationCheck.setVisibility(View.VISIBLE);
                        animationCheck.playAnimation();
                        AdManager.createAd();
                    }
                });
            } else {
                animationRocket.setVisibility(View.INVISIBLE);
                animationCheck.setVisibility(View.VISIBLE);
                animationCheck.playAnimation();
            }
        }, 5000);

        // The check animation plays in both branches above, so the status text switches to done
        // whenever it starts.
        animationCheck.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressStatusText.setText(R.string.done);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
