/*
 * Keeps one process-wide interstitial ad in static fields. initialize must run before createAd,
 * because createAd uses the ad object without a null check. createAd builds a request listing two
 * test devices, attaches a listener that only logs, and starts loading. getAd hands the ad out
 * only after loading finishes.
 */
package tz.co.wadau.phonecleaner.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdManager {
  public static final String TAG = AdManager.class.getSimpleName();
  /**
   * Neither flag is read or written in this class; callers keep their values.
   */
  public static boolean adShowed = false;
  public static boolean adCreated = false;
  private static InterstitialAd interstitialAd;

  public static void initialize(Context context) {
    MobileAds.initialize(context);
    interstitialAd = new InterstitialAd(context);
    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
  }

  /**
   * Each call replaces the previous listener and starts a new load on the same ad object.
   */
  public static void createAd() {
    AdRequest.Builder builder =
        new AdRequest.Builder()
            .addTestDevice(
                "YOUR_TEST_DEVICE_ID_1")
            .addTestDevice("YOUR_TEST_DEVICE_ID_2");

    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.d(TAG, "Error loading ad, error no " + errorCode);
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        Log.d(TAG, "Ad loaded");
      }
    });
    interstitialAd.loadAd(builder.build());
  }

  /**
   * Returns null before initialize, while a load is still pending, or after a load has failed.
   */
  public static InterstitialAd getAd() {
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      return interstitialAd;
    }
    return null;
  }
}
