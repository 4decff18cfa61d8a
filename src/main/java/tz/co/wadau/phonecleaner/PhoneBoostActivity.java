/*
 * Shows how much of the device's RAM is in use, lists running apps with checkboxes, and on the
 * boost button passes the selected apps to CleanerUtils.killRunningApps while playing a progress
 * animation. onCreate loads the running apps once and hands that same list to AppsAdapter, which
 * starts with every app selected. AppsAdapter calls onAppSelectedListener after each checkbox
 * click, and that keeps the select-all toggle and the boost button in step with the selection.
 * After a boost, the rocket animation ends, then an interstitial ad shows if AdManager has one,
 * and the check animation plays once the ad closes, or at once if there is no ad.
 */
package tz.co.wadau.phonecleaner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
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

import java.util.List;

import tz.co.wadau.phonecleaner.adapter.AppsAdapter;
import tz.co.wadau.phonecleaner.utils.AdManager;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class PhoneBoostActivity extends AppCompatActivity implements AppsAdapter.OnAppSelectedListener {
    public final static String TAG = PhoneBoostActivity.class.getSimpleName();
    // Members
    private AppsAdapter appsAdapter;
    TextView ramUsage, progressStatusText;
    LottieAnimationView animationCheck, animationRocket;
    ExtendedFloatingActionButton boost;
    ConstraintLayout boostingProgress;
    private MaterialCheckBox toggleCheck;
    /**
     * Same list instance given to the adapter; setupCheckbox compares the selection count against
     * its size to detect "all selected".
     */
    List<ApplicationInfo> runningApps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);

        // Find Views
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView usedRam = findViewById(R.id.used_ram);
        ramUsage = findViewById(R.id.ram_usage);
        boost = findViewById(R.id.optimize);
        toggleCheck = findViewById(R.id.toggle_check);
        boostingProgress = findViewById(R.id.boosting_progress);
        animationRocket = findViewById(R.id.animation_rocket);
        animationCheck = findViewById(R.id.animation_check);
        progressStatusText = findViewById(R.id.progress_status);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Needs ramUsage, so it must run after the findViewById calls above.
        showMemoryUsage(usedRam);

        // Show apps to user then boost on click
        runningApps = CleanerUtils.getRunningApplicationInfo(this);

        RecyclerView runningAppsRV = findViewById(R.id.recycler_apps);
        runningAppsRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appsAdapter = new AppsAdapter(this, runningApps);
        runningAppsRV.setAdapter(appsAdapter);

        // Also fires when setupCheckbox calls setChecked, but only if the checked state actually
        // changes, so checkAll or unCheckAll then runs on a selection that is already all or none.
        toggleCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                appsAdapter.checkAll();
                boost.setEnabled(true);
            } else {
                appsAdapter.unCheckAll();
                boost.setEnabled(false);
            }
        });

        // The overlay and animation start before killRunningApps is called, and the selection is
        // read from the adapter at click time.
        boost.setOnClickListener(v -> {
            setProgressAnimation();
            CleanerUtils.killRunningApps(this, CleanerUtils.getSelectedApps(appsAdapter.getSelectedApps()));
        });
    }

    private void showMemoryUsage(TextView usedRam) {
        // Used percent is 100 minus available*100/total, multiplied before dividing so integer
        // division keeps precision; e.g. available 1500 and total 4000 give 150000/4000 = 37, so
        // the counter animates from 0 to 63.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100 - (int) (CleanerUtils.getDeviceAvailableMemory(this) * 100 / CleanerUtils.getDeviceTotalMemory(this)));
        valueAnimator.setDuration(1200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> usedRam.setText(animation.getAnimatedValue().toString()));
        valueAnimator.start();
        // Memory is queried again here, so the label can differ slightly from the values behind
        // the percentage.
        long availableRam = CleanerUtils.getDeviceAvailableMemory(this);
        long totalRam = CleanerUtils.getDeviceTotalMemory(this);
        // Shows used over total as short sizes, e.g. used 2500 MB of 4000 MB appears as roughly
        // "2.5 GB / 4.0 GB".
        String ram = Formatter.formatShortFileSize(this, totalRam - availableRam) + " / " + Formatter.formatShortFileSize(this, totalRam);
        ramUsage.setText(ram);
    }

    @Override
    public void onAppSelectedListener(ApplicationInfo app) {
        // The adapter updates its selection before calling this, so both checks see the result of
        // the click.
        setupCheckbox();
        setupButton();
    }

    /**
     * Only the none and all cases move the toggle; a partial selection leaves it in whatever state
     * it had.
     */
    public void setupCheckbox() {
        int selected = appsAdapter.getSelectedApps().size();
        if (selected == 0) {
            toggleCheck.setChecked(false);
        } else if (selected == runningApps.size()) {
            toggleCheck.setChecked(true);
        }
    }

    public void setupButton() {
        // Boost stays enabled while at least one app is selected.
        if (appsAdapter.getSelectedApps().size() == 0) {
            boost.setEnabled(false);
        } else {
            boost.setEnabled(true);
        }
    }

    /**
     * Each call registers another listener on both animations, because listeners are added rather
     * than replaced.
     */
    private void setProgressAnimation() {
        boostingProgress.setVisibility(View.VISIBLE);
        animationRocket.setSpeed(0.9f);
        animationRocket.playAnimation();
        animationRocket.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AdManager may hold no ad, in which case the else branch shows the finished state
                // directly.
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
                            // Prepares the next interstitial after this one has been used.
                            AdManager.createAd();
                        }
                    });
                } else {
                    animationRocket.setVisibility(View.INVISIBLE);
                    animationCheck.setVisibility(View.VISIBLE);
                    animationCheck.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationCheck.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The status text flips to the done string as soon as the check animation starts,
                // not when it ends.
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
