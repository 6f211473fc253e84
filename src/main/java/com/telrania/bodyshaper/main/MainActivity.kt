/*
 * Drives the home screen: a start button, a rotating promo banner, a grid of other apps and an
 * exit dialog. onCreate wires the views, starts the interstitial ad and asks MainPresenter for
 * three lists. Those lists come back through the View callbacks: setMoreAppsAdapter fills the
 * grid, onMoreAppsForExitLoaded stores the model for the exit dialog, and onAdAppsLoaded starts
 * the banner rotation run by mRunnable on mHandler. The start button reaches PreviewActivity
 * either directly or after the interstitial closes. onDestroy stops the presenter's loaders,
 * cancels the pending rotation and detaches both adapters.
 */
package com.telrania.bodyshaper.main

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseadapter.RvMoreAppsAdapter
import com.telrania.bodyshaper.baseutils.NetworkUtils
import com.telrania.bodyshaper.networking.model.AdAppsModel
import com.telrania.bodyshaper.networking.model.MoreAppsModel
import com.telrania.bodyshaper.preview.PreviewActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso

class MainActivity : AppCompatActivity(), MainPresenter.View {
    private var mMoreAppsModel: MoreAppsModel? = null
    private var mRvMoreAppsExit: RecyclerView? = null
    private var mAdAppsModel: AdAppsModel? = null

    private var mInterstitialAd: InterstitialAd? = null
    private var mNetworkUtils: NetworkUtils? = null
    private var mMainPresenter: MainPresenter? = null
    private var mRvMoreApps: RecyclerView? = null
    /**
     * One Dialog is reused: onBackPressed sets its content view again on each press, so its
     * listeners and adapter are rebuilt every time.
     */
    private var mDialogExit: Dialog? = null
    private var mHandler: Handler? = null
    /**
     * mShownPromoIndex is the index of the promo now on screen; mNextPromoIndex is the index
     * mRunnable will show next.
     */
    private var mShownPromoIndex: Int = 0
    private var mNextPromoIndex: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this, resources.getString(R.string.admob_app_id))
        mMainPresenter = MainPresenter(this)
        mNetworkUtils = NetworkUtils()
        // The height is half the screen width, so the container keeps a 2:1 shape; for example, a
        // 1080 px wide screen gives a 540 px tall container.
        val containerHeight: Int = resources.displayMetrics.widthPixels / 2
        val firstContainer: LinearLayout = findViewById(R.id.ll_container_first)
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight)
        firstContainer.layoutParams = params
        findViewById<ImageView>(R.id.iv_start).setOnClickListener {
            // When the interstitial is ready, it is shown and onAdClosed in implementAds opens the
            // preview afterwards. Otherwise the preview opens at once.
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            } else {
                openPreviewActivity()
            }
        }
        findViewById<ImageView>(R.id.iv_ad).setOnClickListener(View.OnClickListener {
            // Both a network and a loaded ad model are required. Before onAdAppsLoaded has run,
            // the tap shows the no-connection toast even when the device is online.
            if (mNetworkUtils!!.isNetworkAvailable(this@MainActivity) && mAdAppsModel != null) {
                // Uses mShownPromoIndex, not mNextPromoIndex, so the tap opens the promo the user is
                // looking at rather than the next one.
                openPlayStore(mAdAppsModel!!.list[mShownPromoIndex].appId)
            } else {
                showPopUp("No Internet connection")
            }
        })
        mDialogExit = Dialog(this)
        mRvMoreApps = findViewById(R.id.rv_more_apps)
        mRvMoreApps!!.isNestedScrollingEnabled = false
        // The main grid has four columns, while the exit dialog's grid has three.
        mRvMoreApps!!.setLayoutManager(GridLayoutManager(this, 4))
        // These three requests answer through the View callbacks below. Their results can arrive
        // in any order, and each request is used independently.
        mMainPresenter!!.loadMoreApps()
        mMainPresenter!!.loadMoreAppsForExit()
        mMainPresenter!!.loadAdApps()
        implementAds()

        if (!mNetworkUtils!!.isNetworkAvailable(this)) {
            showPopUp("please enable internet for more cool apps")
        }
    }

    protected override fun onResume() {
        super.onResume()
        val imageView: ImageView = findViewById(R.id.iv_start)
        // Reports iv_start as the focused child to its direct parent each time the activity
        // resumes.
        imageView.getParent().requestChildFocus(findViewById<ImageView>(R.id.iv_start), findViewById<ImageView>(R.id.iv_start))
    }

    override fun onDestroy() {
        // Stops the presenter's loaders, removes any pending mRunnable so the banner is not
        // updated after destruction, and then clears both adapters.
        mMainPresenter!!.onDestroy()
        if (mHandler != null) {
            mHandler!!.removeCallbacks(mRunnable)
        }
        if (mRvMoreAppsExit != null) {
            mRvMoreAppsExit!!.adapter = null
        }
        mRvMoreApps!!.adapter = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The exit dialog appears only when there is a network and the exit list has loaded.
        // Otherwise the default back behaviour applies.
        if (mNetworkUtils!!.isNetworkAvailable(this) && mMoreAppsModel != null) {
            mDialogExit!!.setContentView(R.layout.dialog_exit)
            // Because the dialog is not cancelable, only tv_exit or tv_back close it. Pressing
            // Back while it is open does not dismiss it.
            mDialogExit!!.setCancelable(false)
            mRvMoreAppsExit = mDialogExit!!.findViewById<RecyclerView>(R.id.rvExit)
            if (mRvMoreAppsExit != null) {
                mRvMoreAppsExit!!.setLayoutManager(GridLayoutManager(this, 3))
            }
            mDialogExit!!.findViewById<TextView>(R.id.tv_exit).setOnClickListener {
                mDialogExit!!.dismiss()
                finish()
            }
            mDialogExit!!.findViewById<TextView>(R.id.tv_back).setOnClickListener { mDialogExit!!.dismiss() }
            if (mRvMoreAppsExit != null) {
                // Uses the same adapter configuration as the main grid, but fed from the exit list
                // stored by onMoreAppsForExitLoaded.
                mRvMoreAppsExit!!.setAdapter(RvMoreAppsAdapter(this,
                        getLayoutInflater(),
                        mMoreAppsModel!!,
                        R.layout.item_rv_more_apps_preview,
                        false,
                        object : RvMoreAppsAdapter.OnClickListener {
                            override fun onClick(packageName: String) {
                                openPlayStore(packageName)
                            }
                        }))
            }
            mDialogExit!!.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The presenter calls this only when the model and its list are non-null.
     */
    override fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel) {
        mRvMoreApps!!.adapter = RvMoreAppsAdapter(
                this,
                getLayoutInflater(),
                moreAppsModel,
                R.layout.item_rv_more_apps_preview,
                false,
                object : RvMoreAppsAdapter.OnClickListener {
                    override fun onClick(packageName: String) {
                        openPlayStore(packageName)
                    }
                })
    }

    override fun onMoreAppsForExitLoaded(moreAppsModel: MoreAppsModel) {
        // Only stores the model; the dialog itself is built from it lazily in onBackPressed.
        mMoreAppsModel = moreAppsModel
    }

    override fun onAdAppsLoaded(adAppsModel: AdAppsModel) {
        mAdAppsModel = adAppsModel
        // A new Handler is made on each call. The zero delay shows the first promo on the next
        // pass of the message loop rather than after three seconds.
        mHandler = Handler()
        if (mHandler != null) {
            mHandler!!.postDelayed(mRunnable, 0)
        }
    }

    // Shows the next promoted app and reschedules itself every three seconds
    private val mRunnable: Runnable = object : Runnable {
        // Rescheduling happens only inside the non-null branch, so a run without a model ends the
        // rotation.
        public override fun run() {
            if (mAdAppsModel != null) {
                // The image URL is the model's iconUrl prefix joined directly with the entry's
                // icon value.
                Picasso.get().load(
                        mAdAppsModel!!.iconUrl
                                + mAdAppsModel!!.list[mNextPromoIndex].icon).into((findViewById(R.id.iv_ad) as ImageView))
                (findViewById(R.id.tv_ad) as TextView).text = mAdAppsModel!!.list[mNextPromoIndex].name
                // Saves the index just displayed before advancing. With 3 promos, mNextPromoIndex
                // runs 0, 1, 2, 0.
                mShownPromoIndex = mNextPromoIndex
                mNextPromoIndex++
                if (mNextPromoIndex == mAdAppsModel!!.list.size) {
                    mNextPromoIndex = 0
                }
                if (mHandler != null) {
                    // Posts itself again for three seconds later. The call in onDestroy removes
                    // this pending post.
                    mHandler!!.postDelayed(this, 3000)
                }
            }
        }
    }

    private fun openPlayStore(packageName: String) {
        try {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            // setPackage limits the web URL to the Play Store app. If that app is missing,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=${packageName}"))
            intent.setPackage("com.android.vending")
            startActivity(intent)
        } catch (aex: ActivityNotFoundException) {
            showPopUp("Unable to find play store app")
        }
    }

    private fun openPreviewActivity() {
        startActivity(Intent(this@MainActivity, PreviewActivity::class.java))
    }

    private fun showPopUp(message: String?) {
        Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
    }

    private fun implementAds() {
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd!!.adUnitId = resources.getString(R.string.ad_mob_full)
        // The first ad is requested right away, and the listener is attached before any ad could
        // be shown or closed.
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        mInterstitialAd!!.setAdListener(object : AdListener() {
            public override fun onAdClosed() {
                super.onAdClosed()
                // Requests a fresh ad so the next start tap can show one again, then opens the
                // preview that the tap asked for.
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
                openPreviewActivity()
            }
        })
    }
}
