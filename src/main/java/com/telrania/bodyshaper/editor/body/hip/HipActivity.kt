/*
 * Loads the image named by the path extra into HipView, then lets the user edit it and hands the
 * result to HipPresenter. A seek bar sets the effect intensity, and holding the revert icon shows
 * the unedited bitmap. The done icon first shows an interstitial ad if one has loaded, and closing
 * that ad resumes the save. The presenter reports back through HipPresenter.View: progress dialog,
 * toast, and closeActivity, which returns the saved path as the result.
 */
package com.telrania.bodyshaper.editor.body.hip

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

class HipActivity : AppCompatActivity(), HipPresenter.View {

    private lateinit var mHipPresenter: HipPresenter
    private lateinit var mHipView: HipView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mTvProgress: TextView
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Created at construction, so the presenter exists before onCreate and every callback below
     * can reach it.
     */
    init {
        mHipPresenter = HipPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hip)

        mHipView = findViewById(R.id.hip_view)

        // finish() does not return early, so the rest of the setup below still runs when no path
        // is passed or it does not decode.
        val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        val bitmap = if (path != null) BitmapFactory.decodeFile(path) else null
        if (bitmap != null) {
            mHipView.setBitmap(bitmap)
        } else {
            finish()
        }

        findViewById<SeekBar>(R.id.sb_adjust).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Intensity is progress divided by ten, so progress 35 gives 3.5. Actions stay hidden
            // while dragging and return in onStopTrackingTouch.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mTvProgress.text = progress.toString()
                mHipView.hideActions()
                mHipView.changeIntensity(progress / 10f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mHipView.showActions()
            }
        })

        // The seek bar listener above reads this field, so it must be assigned before any progress
        // change reaches that listener.
        mTvProgress = findViewById(R.id.tv_progress)

        findViewById<TextView>(R.id.tv_adjust).setOnClickListener {
            findViewById<TextView>(R.id.tv_adjust).visibility = View.GONE
        }

        // Closing goes through onBackPressed, so it shows the same confirmation as the back key.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            // With a loaded ad, saving is deferred to onAdClosed; without one, the current bitmap
            // is saved at once.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                mHipPresenter.onDoneClick(this, mHipView.getBitmap())
            }
        }

        // Press and hold: ACTION_DOWN shows the original and consumes the gesture, and UP or
        // CANCEL restores the edited view.
        findViewById<ImageView>(R.id.iv_revert).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    mHipView.revertBitmap(true)
                    mHipView.hideActions()
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mHipView.revertBitmap(false)
                    mHipView.showActions()
                    v?.performClick()
                }
                else -> {

                }
            }
            // UP, CANCEL and any other action are reported as not consumed.
            false
        }

        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)

        // A lateinit field assigned only here, and the done click reads it.
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // Closing the ad continues the save with the bitmap as it is at that moment.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mHipPresenter.onDoneClick(this@HipActivity, mHipView.getBitmap())
            }
        }
    }

    override fun onDestroy() {
        mHipPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Edits are discarded only when the user picks Exit; Cancel closes just the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Are you sure want to exit?").setMessage("All of the changes will lost..!")
            .setCancelable(false).setPositiveButton("Exit") { _, _ ->
                finish()
            }.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.cancel() }
            .create().show()
    }

    /**
     * Returns the saved path under the same extra key that onCreate reads its input from.
     */
    override fun closeActivity(path: String) {
        setResult(RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }

    /**
     * An open dialog is dismissed first, so a single dialog is reused and shows only the newest
     * message.
     */
    override fun showProgressDialog(message: String) {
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
