/*
 * Lets the user edit the lips or eyes of a picture whose file path arrives in the intent, and
 * returns the path of the saved result. onCreate decodes the picture, gives it to the overlay view
 * and asks the presenter to find the face. The presenter then calls back through the View methods
 * below to show or hide progress, draw contours or close the screen. The seek bar resizes the
 * overlay's effect. Done saves a snapshot of the overlay, after an interstitial ad when one has
 * loaded.
 */
package com.telrania.bodyshaper.editor.body.eyesandlips

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.detector.view.GraphicOverlayView
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour

class LipsOrEyesActivity : AppCompatActivity(), LipsOrEyesPresenter.View {
    private lateinit var mGraphicOverlayView: GraphicOverlayView
    private lateinit var mBitmap: Bitmap
    private lateinit var mProgressDialog: ProgressDialog
    private val mLipsOrEyesPresenter = LipsOrEyesPresenter(this)
    private lateinit var mTvProgress: TextView
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lips_or_eyes)
        mGraphicOverlayView = findViewById(R.id.graphic_view)
        // A missing extra means lips mode, and any value other than MODE_LIPS selects eyes mode,
        // not only MODE_EYES.
        mGraphicOverlayView.setLipsMode(intent.getIntExtra(EXTRA_AUTO_MODE, MODE_LIPS) == MODE_LIPS)
        // The same key carries the saved file's path back in closeActivity.
        val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        val bitmap: Bitmap? = if (path != null) BitmapFactory.decodeFile(path) else null
        if (bitmap != null) {
            mBitmap = bitmap
        } else {
            // Without a picture that decodes there is nothing to edit, so the activity closes
            // before any other view or field is set up.
            finish()
            return
        }
        // The dialog must exist before detectFace, which shows it at once. Because it can't be
        // cancelled, the user waits for detection to end.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
        mGraphicOverlayView.setBitmap(mBitmap)
        mLipsOrEyesPresenter.detectFace(mBitmap)
        mTvProgress = findViewById(R.id.tv_progress)
        mTvProgress.text = "0"
        findViewById<SeekBar>(R.id.sb_adjust).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label maps 49 to 0, 0 to -49 and 51 to 1, so the starting position reads as
            // zero.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Shows the offset from the seek bar's centre
                mTvProgress.text = if (progress > 50) (progress - 50).toString() else (progress + 1 - 50).toString()
                // The size grows in step with progress: 0 gives 0, 49 gives 9.8 and 100 would give
                // 20.
                mGraphicOverlayView.changeSize(progress.toFloat() * 2 / 10.0f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        // This is set only after the listener is attached, so moving to 49 runs it and applies
        // label 0 and size 9.8, unless the bar already stands there.
        findViewById<SeekBar>(R.id.sb_adjust).progress = 49
        findViewById<TextView>(R.id.tv_adjust).setOnClickListener {
            findViewById<TextView>(R.id.tv_adjust).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            // When an ad has loaded, saving waits until the user closes it (see onAdClosed below).
            // Otherwise the snapshot is saved straight away.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                mLipsOrEyesPresenter.onNextClick(getBitmap(), this)
            }
        }
        findViewById<TextView>(R.id.tv_toolbar_title).text = if (mGraphicOverlayView.isLipsMode()) "Lips" else "Eyes"
        // This is built after the click listeners, which only read it when tapped, and by then
        // onCreate has finished.
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mLipsOrEyesPresenter.onNextClick(getBitmap(), this@LipsOrEyesActivity)

            }
        }
    }

    override fun onDestroy() {
        mLipsOrEyesPresenter.onDestroy()
        super.onDestroy()
    }

    override fun showProgressDialog(message: String) {
        // Any dialog already shown is dismissed first, so the new message replaces it.
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        // onCreate returns before the dialog is made when the picture is missing, and onDestroy
        // still lands here.
        if (::mProgressDialog.isInitialized && mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun closeActivity(path: String) {
        // The saved image's path goes back to the caller under the key the picture came in with.
        setResult(Activity.RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }

    override fun onFaceDetected() {
        mGraphicOverlayView.onFaceDetected()
    }

    override fun onFaceContoursDetected(firebaseVisionFaceContour: FirebaseVisionFaceContour) {
        mGraphicOverlayView.drawPoints(firebaseVisionFaceContour)
    }

    override fun onFaceDetectionFailed() {
        // The caller gets a canceled result and no path when no face is found; the presenter has
        // already shown the toast.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun getBitmap(): Bitmap {
        mGraphicOverlayView.isDrawingCacheEnabled = true
        // The snapshot holds whatever the overlay draws over the picture. It is copied before the
        // cache is switched off, since switching it off lets the view drop its cached bitmap.
        val bm: Bitmap = Bitmap.createBitmap(mGraphicOverlayView.drawingCache)
        mGraphicOverlayView.isDrawingCacheEnabled = false
        return bm
    }

    companion object {
        /**
         * These are the values for EXTRA_AUTO_MODE, read in onCreate.
         */
        const val MODE_LIPS = 1
        const val MODE_EYES = 2
        const val EXTRA_AUTO_MODE = "android.intent.extra.AUTO_MODE"
    }
}
