/*
 * Saves a bitmap in the background with SaveBitmapTask and reports back through the View
 * interface. The view shows a progress dialog while saving, then either gets a popup when the path
 * is null or is closed with the saved path. Each save replaces the stored task, so only the latest
 * one is kept, and onDestroy cancels it.
 */
package com.telrania.bodyshaper.editor.body.breast

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

class BreastPresenter(private val mView: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * Same flow as onDoneClick, but the caller chooses the directory and what to do with the saved
     * path.
     */
    private fun saveImage(context: Context, bitmap: Bitmap, dir: String, callback: (path: String) -> Unit) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, dir, object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (path != null) {
                    callback(path)
                } else {
                    mView.showPopUp("failed to save image")
                }
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    fun onDestroy() {
        mView.dismissProgressDialog()
        // Cancels only a task not already cancelled; passing true allows interrupting it while it
        // runs.
        if (mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled) {
            mSaveBitmapTask?.cancel(true)
        }
    }

    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
        // Saves into the "main" directory; a null path in the callback means the save failed.
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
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

    interface View {
        fun closeActivity(path: String)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
    }
}
