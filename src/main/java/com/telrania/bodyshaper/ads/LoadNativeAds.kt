package com.telrania.bodyshaper.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * Loads a native ad for [adUnitId] as soon as it is created and shows it in [container], which is
 * made visible; [listener] hears when it has arrived. destroyAds releases the ad.
 */
class LoadNativeAds(
    private val activity: Activity,
    private val container: ViewGroup,
    adUnitId: String,
    private val listener: NativeListener
) {
    private var mNativeAd: UnifiedNativeAd? = null
    private var mAdView: View? = null
    private var mIsDestroyed = false

    interface NativeListener {
        fun onNativeAdLoaded()
    }

    init {
        AdLoader.Builder(activity, adUnitId)
            .forUnifiedNativeAd { nativeAd -> showAd(nativeAd) }
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun showAd(nativeAd: UnifiedNativeAd) {
        // An ad that arrives after destroyAds is released at once.
        if (mIsDestroyed) {
            nativeAd.destroy()
            return
        }
        mNativeAd = nativeAd
        val adView = TextView(activity)
        adView.text = nativeAd.headline
        mAdView = adView
        container.addView(adView)
        container.visibility = View.VISIBLE
        listener.onNativeAdLoaded()
    }

    fun destroyAds() {
        mIsDestroyed = true
        mNativeAd?.destroy()
        mNativeAd = null
        mAdView?.let { container.removeView(it) }
        mAdView = null
    }
}
