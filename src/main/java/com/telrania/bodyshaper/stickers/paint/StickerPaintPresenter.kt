package com.telrania.bodyshaper.stickers.paint

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

/**
 * Saves the painted sticker into "other", as the Stickers screen does, and reports through View.
 */
class StickerPaintPresenter(private val mView: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null

    interface View {
        fun closeActivity(path: String)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
    }

    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "other", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (path != null) {
                    mView.closeActivity(path)
                } else {
                    mView.showPopUp("failed to save image")
                }
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    fun onDestroy() {
        mView.dismissProgressDialog()
        if (mSaveBitmapTask?.isCancelled != true) {
            mSaveBitmapTask?.cancel(true)
        }
    }
}
