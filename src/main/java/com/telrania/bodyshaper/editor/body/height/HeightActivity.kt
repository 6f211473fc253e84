/*
 * Hosts the height-editing screen. It loads the image whose path arrives in the intent into the
 * HeightView, and a seek bar sets the stretch intensity. When the user is done, it hands the
 * edited bitmap to HeightPresenter. The activity also implements the presenter's View callbacks,
 * so the presenter drives the progress dialog, toasts and the final result. An interstitial ad is
 * requested during onCreate. If the ad has loaded when Done is tapped, it is shown first and the
 * presenter is only reached from the ad's close callback; otherwise the presenter is called
 * directly.
 */
package com.telrania.bodyshaper.editor.body.height

import android.app.Activity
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

class HeightActivity : AppCompatActivity(), HeightPresenter.View {
    private lateinit var mHeightView: HeightView
    /**
     * Built during construction with this activity as its view; onDestroy forwards to it before
     * the activity itself is torn down.
     */
    private val mHeightPresenter = HeightPresenter(this)
    private lateinit var mTvProgress: TextView
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * Assigned in initAdMob, which onCreate calls last, so the Done handler depends on onCreate
     * having run to the end.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_height)

        mHeightView = findViewById(R.id.height_view)
        val imagePath = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        // finish() does not return from onCreate, so the setup below still runs when no image path
        // is given or it does not decode.
        val bitmap = if (imagePath != null) BitmapFactory.decodeFile(imagePath) else null
        if (bitmap != null) {
            mHeightView.setBitmap(bitmap)
        } else finish()


        findViewById<SeekBar>(R.id.sb_adjust).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mTvProgress.text = progress.toString()
                // The view's actions are hidden while the thumb is dragged and restored in
                // onStopTrackingTouch once the user lets go.
                mHeightView.hideActions()
                // The seek bar value is scaled down by ten, so progress 25 becomes an intensity of
                // 2.5.
                val intensity = progress.toFloat() / 10.0f
                mHeightView.changeIntensity(intensity)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mHeightView.showActions()
            }
        })

        // Assigned after the seek bar listener is registered; the listener only reads it when
        // progress later changes.
        mTvProgress = findViewById(R.id.tv_progress)
        // Tapping the adjust label just removes it from the layout.
        findViewById<TextView>(R.id.tv_adjust).setOnClickListener {
            findViewById<TextView>(R.id.tv_adjust).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                mHeightPresenter.onDoneClick(this, mHeightView.getBitmap())
            }
        }
        // Shows the unedited bitmap only while the button is held.
        findViewById<ImageView>(R.id.iv_revert).setOnTouchListener { view, event ->
            if (event != null) {
                when (event.action) {
                    // ACTION_DOWN returns true to claim the gesture, which is needed for the
                    // matching UP or CANCEL event to reach this listener.
                    MotionEvent.ACTION_DOWN -> {
                        mHeightView.revertBitmap(true)
                        mHeightView.hideActions()
                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mHeightView.revertBitmap(false)
                        mHeightView.showActions()
                        // UP and CANCEL restore the edited bitmap, then fall through to return
                        // false.
                        view?.performClick()
                    }
                }
            }
            return@setOnTouchListener false
        }

        mProgressDialog = ProgressDialog(this)
        // Not cancelable, so the user cannot dismiss it while the presenter is still working.
        mProgressDialog.setCancelable(false)

        initAdMob()
    }

    private fun initAdMob() {
        // Load the interstitial ad shown before saving
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            // Closing the ad resumes the save that the Done button deferred, using the view's
            // current bitmap.
            override fun onAdClosed() {
                super.onAdClosed()
                mHeightPresenter.onDoneClick(this@HeightActivity, mHeightView.getBitmap())
            }
        }
    }

    override fun onDestroy() {
        mHeightPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Back never finishes the activity directly; it asks for confirmation, and Exit finishes
     * without setting a result.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("Are you sure want to exit?")
                .setMessage("All of the changes will lost..!")
                .setCancelable(false)
                .setPositiveButton("Exit") { _, _ ->
                    finish()
                }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                .create()
                .show()
    }

    // ----------------------------------------------------------------------------------------------------
    //
    // INTERFACE METHODS
    //
    // ----------------------------------------------------------------------------------------------------

    override fun closeActivity(path: String) {
        // The saved path goes back under the same extra key that onCreate reads its input from.
        setResult(Activity.RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        this.finish()
    }

    override fun showProgressDialog(message: String) {
        // An already visible dialog is dismissed first, so that the new message is shown through a
        // fresh show call.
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
