/*
 * Runs a cooling screen: on creation it sets up the thermometer and check animation listeners,
 * shows the CPU temperature counting down by three degrees, and asks ActivityManager to kill
 * background processes for the packages CleanerUtils.getRunningApps returns. When the thermometer
 * animation ends, a ready interstitial ad is shown first and the check animation plays after it
 * closes, otherwise the check plays at once. The check animation starting sets the status text to
 * done.
 */
package tz.co.wadau.phonecleaner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import tz.co.wadau.phonecleaner.utils.AdManager;
import tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class CpuCoolerActivity extends AppCompatActivity {
    public static final String TAG = CpuCoolerActivity.class.getSimpleName();
    TextView txtTemperature, progressStatus;
    LottieAnimationView animationThermometer, animationCheck;
    String temperature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressStatus = findViewById(R.id.progress_status);
        animationThermometer = findViewById(R.id.animation_thermometer);
        animationCheck = findViewById(R.id.animation_check);
        txtTemperature = findViewById(R.id.txt_temperature);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setCoolingAnimation();
        showCpuTemp();
        killRunningApps();
    }

    /**
     * killBackgroundProcesses takes effect only with the KILL_BACKGROUND_PROCESSES permission, and
     * it is called once per package name in the list.
     */
    private void killRunningApps() {
        List<String> runningApps = CleanerUtils.getRunningApps(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (String packageName : runningApps) {
            activityManager.killBackgroundProcesses(packageName);
        }
    }

    private void setCoolingAnimation() {
        // At 0.3 speed the thermometer runs at 30% of normal speed, so it takes about 3.3 times as
        // long before onAnimationEnd starts the ad or check step.
        animationThermometer.setSpeed(.3f);
        animationThermometer.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // AdManager.getAd returns null when no ad is ready, and then the check animation
                // follows with no ad. After an ad closes, createAd is called so another ad can be
                // prepared.
                InterstitialAd ad = AdManager.getAd();
                if (ad != null) {
                    ad.show();
                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            animationThermometer.setVisibility(View.INVISIBLE);
                            animationCheck.setVisibility(View.VISIBLE);
                            animationCheck.playAnimation();
                            AdManager.createAd();
                        }
                    });
                } else {
                    animationThermometer.setVisibility(View.INVISIBLE);
                    animationCheck.setVisibility(View.VISIBLE);
                    animationCheck.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });

        animationCheck.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                progressStatus.setText(getString(R.string.done));
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
    }

    private void showCpuTemp() {
        try {
            // The file holds millidegrees Celsius. Integer division truncates, so "45900" gives
            // 45, and the animator then counts 45 down to 42.
            String cpuTemp = CleanerUtils.readSystemFile(CleanerUtils.getCpuTemperatureFile());

            // An empty read skips the animation, so the temperature text is left unchanged.
            if (!TextUtils.isEmpty(cpuTemp)) {
                // A value that is not an integer throws NumberFormatException, which the catch
                // below logs.
                int cpuTempNumber = Integer.parseInt(cpuTemp);
                int cpuTempCelsius = cpuTempNumber / 1000;

                // Always ends three degrees below the reading, over 7 seconds, easing in and out.
                ValueAnimator animator = ValueAnimator.ofInt(cpuTempCelsius, cpuTempCelsius - 3);
                animator.setDuration(7000);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(updatedAnimation -> {
                    String tempValue = updatedAnimation.getAnimatedValue() + "\u2103";
                    txtTemperature.setText(tempValue);
                });

                animator.start();
            }

            // Logged even when the read came back empty.
            Log.d(TAG, "CPU temp " + cpuTemp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to read");
        }
    }
}
