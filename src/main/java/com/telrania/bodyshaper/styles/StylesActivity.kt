package com.telrania.bodyshaper.styles

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Shows the image file passed in by path in one of a few colour styles, and returns the saved
 * file's path as the result.
 */
class StylesActivity : AppCompatActivity(), StylesPresenter.View {

    private val mStylesPresenter = StylesPresenter(this)

    private lateinit var mIvMain: ImageView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mInterstitialAd: InterstitialAd
    private var mBitmap: Bitmap? = null
    private var mStyledBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_styles)

        mIvMain = findViewById(R.id.iv_main)
        val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        if (path != null) {
            mBitmap = BitmapFactory.decodeFile(path)
            mStyledBitmap = mBitmap
            mIvMain.setImageBitmap(mBitmap)
        } else finish()

        // Each item of the row picks the style at the same position in this list.
        val styleItems = intArrayOf(R.id.tv_style_original, R.id.tv_style_mono, R.id.tv_style_sepia,
            R.id.tv_style_warm, R.id.tv_style_cool)
        val styles = intArrayOf(StylesPresenter.STYLE_ORIGINAL, StylesPresenter.STYLE_MONO,
            StylesPresenter.STYLE_SEPIA, StylesPresenter.STYLE_WARM, StylesPresenter.STYLE_COOL)
        for (i in styleItems.indices) {
            findViewById<TextView>(styleItems[i]).setOnClickListener {
                mBitmap?.let { bitmap -> mStylesPresenter.onStyleClick(bitmap, styles[i]) }
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            // If the ad is ready it shows first, and saving waits for onAdClosed below.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else mStyledBitmap?.let { mStylesPresenter.onDoneClick(this, it) }
        }
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)

        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mStyledBitmap?.let { mStylesPresenter.onDoneClick(this@StylesActivity, it) }
            }
        }
    }

    override fun onDestroy() {
        mStylesPresenter.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Are you sure want to exit?")
            .setMessage("All of the changes will lost..!")
            .setCancelable(false)
            .setPositiveButton("Exit") { _, _ -> finish() }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            .create()
            .show()
    }

    override fun showStyledBitmap(bitmap: Bitmap) {
        mStyledBitmap = bitmap
        mIvMain.setImageBitmap(bitmap)
    }

    override fun closeActivity(path: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }

    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
