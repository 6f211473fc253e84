package com.telrania.bodyshaper.text

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.MultiTouchListener
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Puts a typed text on the image file passed in by path, where it can be dragged, and returns the
 * saved file's path as the result.
 */
class TextActivity : AppCompatActivity(), TextPresenter.View {

    private val mTextPresenter = TextPresenter(this)

    private lateinit var mIvMain: ImageView
    private lateinit var mTvText: TextView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mInterstitialAd: InterstitialAd
    private var mBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)

        mIvMain = findViewById(R.id.iv_main)
        mTvText = findViewById(R.id.tv_text)
        val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        if (path != null) {
            mBitmap = BitmapFactory.decodeFile(path)
            mIvMain.setImageBitmap(mBitmap)
        } else finish()

        mTvText.setOnTouchListener(MultiTouchListener(null))
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mTvText.text = s
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            // If the ad is ready it shows first, and saving waits for onAdClosed below.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else getTextBitmap()?.let { mTextPresenter.onDoneClick(this, it) }
        }
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)

        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                getTextBitmap()?.let { mTextPresenter.onDoneClick(this@TextActivity, it) }
            }
        }
    }

    /**
     * The photo at its own size with the text drawn where it stands on screen. The image view
     * shows the bitmap fitCenter, so a view point maps to the bitmap by removing the centring
     * offset and dividing by the fit scale; the text view is drawn through that mapping with its
     * own position, translation, scale and rotation. An empty text returns the photo unchanged.
     */
    private fun getTextBitmap(): Bitmap? {
        val bitmap = mBitmap ?: return null
        if (mTvText.text.isEmpty()) return bitmap
        val viewWidth = (mIvMain.width - mIvMain.paddingLeft - mIvMain.paddingRight).toFloat()
        val viewHeight = (mIvMain.height - mIvMain.paddingTop - mIvMain.paddingBottom).toFloat()
        if (viewWidth <= 0f || viewHeight <= 0f) return bitmap
        val scale = Math.min(viewWidth / bitmap.width, viewHeight / bitmap.height)
        val offsetX = mIvMain.left + mIvMain.paddingLeft + (viewWidth - bitmap.width * scale) / 2f
        val offsetY = mIvMain.top + mIvMain.paddingTop + (viewHeight - bitmap.height * scale) / 2f

        val textBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(textBitmap)
        // Both views share the FrameLayout, so the text view's frame is in the same coordinates
        // as the image view's.
        canvas.scale(1f / scale, 1f / scale)
        canvas.translate(mTvText.left - offsetX, mTvText.top - offsetY)
        canvas.concat(mTvText.matrix)
        mTvText.draw(canvas)
        return textBitmap
    }

    override fun onDestroy() {
        mTextPresenter.onDestroy()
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
