/*
 * Saves the edited bitmap through SaveBitmapTask and reports the outcome to the View, with a
 * progress dialog shown while the task runs. onDoneClick writes to the "main" directory and closes
 * the screen with the saved path, or shows a popup when the path comes back null. onDestroy
 * dismisses the dialog and cancels the running task.
 */
package com.telrania.bodyshaper.editor.body.hip

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

class HipPresenter(private val mView: View) {

    /**
     * Holds only the most recently started task, which is the one onDestroy cancels.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * Follows the same flow as onDoneClick, but the caller chooses the directory and what happens
     * with the saved path.
     */
    private fun saveImage(context: Context, bitmap: Bitmap, dir: String, callback: (String) -> Unit) {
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
        // Cancelling is skipped when there is no task or it is already cancelled.
        if (mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled) {
            mSaveBitmapTask?.cancel(true)
        }
    }

    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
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
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
        fun closeActivity(path: String)
    }
}
