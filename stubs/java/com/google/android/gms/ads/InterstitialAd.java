// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (play-services-ads, legacy API),
// which no registry here serves. There is no ad service: loadAd marks the ad loaded from the main looper, and
// show() closes it again at once, so the listener's onAdClosed runs (from the main looper, as a real close
// arrives later) and the ad is no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mIsLoaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.post(() -> mIsLoaded = true);
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void show() {
        if (!mIsLoaded) {
            return;
        }
        mIsLoaded = false;
        mHandler.post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
        });
    }
}
