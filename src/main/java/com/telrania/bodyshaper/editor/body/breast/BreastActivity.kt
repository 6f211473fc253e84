/*
 * Screen that loads an image from a path extra into a BreastView and lets the user set an effect
 * intensity with a seek bar. Holding the revert button calls revertBitmap(true) until release, and
 * the done button saves the result. Saving goes through BreastPresenter, which calls back through
 * the View interface to show or hide progress, show errors or hand back the saved path as the
 * activity result. If an interstitial ad has loaded, it is shown first and the save starts only
 * when the ad closes.
 */
package com.telrania.bodyshaper.editor.body.breast

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class BreastActivity : AppCompatActivity(), BreastPresenter.View {

    private lateinit var mBreastView: BreastView
    /**
     * Built with this activity as its view; it calls back only after a done click or on destroy,
     * when onCreate has already set up the dialog.
     */
    private val mBreastPresenter = BreastPresenter(this)
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mTvProgress: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_breast)

        mBreastView = findViewById(R.id.breast_view)

        // Without an image path that decodes there is nothing to edit, so the activity finishes
        // instead of showing an empty view.
        val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")

        val bitmap = if (path != null) BitmapFactory.decodeFile(path) else null
        if (bitmap != null) {
            mBreastView.setBitmap(bitmap)
        } else {
            // finish() does not end onCreate, so the listeners below are still set up.
            finish()
        }

        findViewById<SeekBar>(R.id.sb_adjust).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // This runs only after onCreate returns, so mTvProgress, which is assigned below,
                // is set by then.
                mTvProgress.text = "$progress"
                mBreastView.hideActions()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    // The intensity is applied once, on release, while dragging only updates the
                    // label. For example, progress 25 gives 2.5.
                    mBreastView.changeIntensity(seekBar.progress / 10F)
                    mBreastView.showActions()
                }
            }
        })

        mTvProgress = findViewById(R.id.tv_progress)

        findViewById<TextView>(R.id.tv_adjust).setOnClickListener {
            findViewById<TextView>(R.id.tv_adjust).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            // When the ad is ready, saving is deferred to its onAdClosed callback; otherwise it
            // starts at once.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                mBreastPresenter.onDoneClick(this, mBreastView.getBitmap())
            }
        }

        findViewById<ImageView>(R.id.iv_revert).setOnTouchListener { v, event ->
            if (event != null) {
                when (event.action) {
                    // Returning true for DOWN makes the view send the rest of the gesture here, so
                    // the matching UP or CANCEL reaches this listener and calls
                    // revertBitmap(false).
                    MotionEvent.ACTION_DOWN -> {
                        mBreastView.revertBitmap(true)
                        mBreastView.hideActions()
                        return@setOnTouchListener true
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mBreastView.revertBitmap(false)
                        mBreastView.showActions()
                        // Reports the touch as a click; the event then falls through to return
                        // false.
                        v?.performClick()
                    }
                }
            }
            false
        }

        mProgressDialog = ProgressDialog(this)
        // Cannot be cancelled, so the user cannot dismiss it while a save is running.
        mProgressDialog.setCancelable(false)

        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Only the close callback is handled; the save then uses whatever bitmap the view holds at
        // that moment.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mBreastPresenter.onDoneClick(this@BreastActivity, mBreastView.getBitmap())
            }
        }
    }

    override fun onDestroy() {
        // Lets the presenter dismiss the dialog and cancel a running save before the activity is
        // torn down.
        mBreastPresenter.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("Are you sure want to exit?")
                .setMessage("All of the changes will lost..!")
                .setCancelable(false)
                .setPositiveButton("Exit") { _, _ -> finish() }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                .create().show()
    }

    override fun closeActivity(path: String) {
        // Returns the saved file path under the same extra key that carried the input path.
        setResult(RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }

    override fun showProgressDialog(message: String) {
        // Dismissing first detaches the dialog, so show() attaches it again and ProgressDialog
        // applies the new message in onAttachedToWindow.
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
