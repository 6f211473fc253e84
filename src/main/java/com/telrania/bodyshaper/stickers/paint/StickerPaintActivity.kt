package com.telrania.bodyshaper.stickers.paint

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.dialogs.ProgressDialog

/**
 * Paints over the sticker passed by path and returns the saved sticker's path as the result.
 */
class StickerPaintActivity : AppCompatActivity(), StickerPaintPresenter.View {

    private lateinit var mStickerPaintView: KtStickerPaintView
    private lateinit var mIvMultiColor: ImageView
    private lateinit var mProgressDialog: ProgressDialog
    private var mBitmap: Bitmap? = null
    private val mStickerPaintPresenter = StickerPaintPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_paint)

        mStickerPaintView = findViewById(R.id.sticker_paint_view)
        val imagePath: String? = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        mBitmap = if (imagePath != null) BitmapFactory.decodeFile(imagePath) else null
        if (mBitmap != null) {
            mStickerPaintView.setBitmap(mBitmap!!)
        } else {
            finish()
        }

        // Each swatch's background colour becomes the brush colour.
        val llColors = findViewById<LinearLayout>(R.id.ll_colors)
        for (i in 0 until llColors.childCount) {
            llColors.getChildAt(i).setOnClickListener {
                mStickerPaintView.brushColor = (it.background as ColorDrawable).color
            }
        }

        // In multi-colour mode each stroke keeps its own colour; otherwise the view redraws the
        // plain strokes in the current brush colour.
        mIvMultiColor = findViewById(R.id.iv_multi_color)
        mIvMultiColor.alpha = 0.4f
        mIvMultiColor.setOnClickListener {
            mStickerPaintView.isMultiColorMode = !mStickerPaintView.isMultiColorMode
            mIvMultiColor.alpha = if (mStickerPaintView.isMultiColorMode) 1f else 0.4f
        }

        findViewById<ImageView>(R.id.iv_undo).setOnClickListener {
            mStickerPaintView.onUndoClick()
        }

        findViewById<ImageView>(R.id.iv_redo).setOnClickListener {
            mStickerPaintView.onRedoClick()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            mStickerPaintPresenter.onDoneClick(this, getBitmap())
        }

        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
    }

    override fun onDestroy() {
        mStickerPaintPresenter.onDestroy()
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
        setResult(RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }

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

    /**
     * The view is sized to its (possibly scaled down) bitmap drawn at (0,0), so drawing it without
     * the brush marks and scaling to the sticker's size gives the painted sticker.
     */
    private fun getBitmap(): Bitmap {
        mStickerPaintView.brushVisibility = false
        val bitmap = Bitmap.createBitmap(
            mStickerPaintView.width,
            mStickerPaintView.height,
            Bitmap.Config.ARGB_8888
        )
        mStickerPaintView.draw(Canvas(bitmap))
        mStickerPaintView.brushVisibility = true

        val sticker = mBitmap!!
        return if (bitmap.width != sticker.width || bitmap.height != sticker.height) {
            Bitmap.createScaledBitmap(bitmap, sticker.width, sticker.height, true)
        } else {
            bitmap
        }
    }
}
