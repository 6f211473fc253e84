package com.telrania.bodyshaper.text

import android.content.Context
import android.graphics.Bitmap
import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

/**
 * Saves the photo with its text through SaveBitmapTask and reports progress and results through
 * View.
 */
class TextPresenter(private val mView: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * Saves into "main". A null path shows a popup and keeps the activity open.
     */
    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (path != null) mView.closeActivity(path)
                else mView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    fun onDestroy() {
        mView.dismissProgressDialog()
        if (mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled)
            mSaveBitmapTask?.cancel(true)
    }

    interface View {
        fun closeActivity(path: String)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
    }
}
