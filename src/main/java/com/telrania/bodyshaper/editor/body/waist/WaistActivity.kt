/*
 * Runs the waist-reshaping editor. It decodes the image named by the IMAGE_PATH extra into
 * WaistView and lets a seek bar drive the reshaping intensity. When the user confirms, it hands
 * the edited bitmap to WaistPresenter. The presenter calls back through the View methods to show
 * or dismiss progress, show toasts, and finish with the saved path as the result. If an
 * interstitial ad has loaded, it is shown first, and closing it starts the same save.
 */
package com.telrania.bodyshaper.editor.body.waist

import android.content.Intent
import android.graphics.Bitmap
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

class WaistActivity : AppCompatActivity(), WaistPresenter.View {
    private lateinit var mWaistView: WaistView
    private lateinit var mTvProgress: TextView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Created with the activity as its view, so callbacks come back here; onDestroy passes its own
     * destroy on to the presenter.
     */
    private val mWaistPresenter: WaistPresenter = WaistPresenter(this@WaistActivity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_waist)

        mWaistView = findViewById(R.id.body_view)
        val imagePath: String? = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        // A missing extra or an undecodable file leaves the bitmap null, and finish() is called;
        // onCreate still goes on to wire the rest of the screen.
        val bitmap: Bitmap? = if (imagePath != null) BitmapFactory.decodeFile(imagePath) else null
        if (bitmap != null) {
            mWaistView.setBitmap(bitmap)
        } else {
            finish()
        }
        findViewById<SeekBar>(R.id.sb_adjust).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mTvProgress.text = progress.toString()
                mWaistView.hideActions()
                // The progress value is divided by ten, so progress 25 gives an intensity of 2.5f.
                mWaistView.changeIntensity(progress / 10.0f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Actions stay hidden while the thumb is dragged and come back only when the touch
                // ends.
                mWaistView.showActions()
            }
        })
        mTvProgress = findViewById<TextView>(R.id.tv_progress)
        findViewById<TextView>(R.id.tv_adjust)
                .setOnClickListener {
                    findViewById<TextView>(R.id.tv_adjust).visibility = View.GONE
                }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            // Saving is either deferred to the ad's close callback or done at once, so each tap
            // leads to one onDoneClick.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                mWaistPresenter.onDoneClick(this, mWaistView.getBitmap())
            }
        }
        // Holding the button shows the original bitmap, and releasing or cancelling restores the
        // edited one.
        findViewById<ImageView>(R.id.iv_revert).setOnTouchListener { v, event ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mWaistView.revertBitmap(true)
                        mWaistView.hideActions()
                        // Consuming ACTION_DOWN is what makes the view receive the matching UP or
                        // CANCEL event.
                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mWaistView.revertBitmap(false)
                        mWaistView.showActions()
                        v?.performClick()
                    }
                }
            }
            // UP and CANCEL fall through to here after calling performClick, so they are reported
            // as not consumed.
            return@setOnTouchListener false
        }
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        val adRequest: AdRequest = AdRequest.Builder().build()
        // The ad is requested at creation so it has time to load before the user taps done.
        mInterstitialAd.loadAd(adRequest)

        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mWaistPresenter.onDoneClick(this@WaistActivity, mWaistView.getBitmap())
            }
        })


    }

    override fun onDestroy() {
        mWaistPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Back always asks for confirmation; only Exit finishes, and Cancel just closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("Are you sure want to exit?")
                .setMessage("All of the changes will lost..!")
                .setCancelable(false)
                .setPositiveButton("Exit") { dialog, which -> finish() }
                .setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
                .create()
                .show()
    }


    override fun closeActivity(path: String) {
        // The saved path is returned under the same extra key the activity read its input from.
        setResult(RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }

    override fun showProgressDialog(message: String) {
        // Any dialog already showing is dismissed first, so the new message replaces the old one.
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
