/*
 * Saves the edited bitmap through SaveBitmapTask and drives the View through a progress dialog,
 * then success or a failure popup. A task is started with a directory name, and its callback
 * treats a non-null path as success and null as failure. The running task is kept in
 * mSaveBitmapTask so that onDestroy can cancel it.
 */
package com.telrania.bodyshaper.editor.body.height

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

class HeightPresenter(private val mView: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null

    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")

        // Saves under the "main" directory argument; on success the path is handed to
        // closeActivity.
        mSaveBitmapTask = SaveBitmapTask(context, "main",
            object : SaveBitmapTask.Callback {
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
        // The comparison is false when no task exists, so cancel is only requested for a task that
        // exists and is not already cancelled.
        if (mSaveBitmapTask?.isCancelled == false)
            mSaveBitmapTask?.cancel(true)
    }

    private fun saveImage(context: Context, bitmap: Bitmap, dir: String, callback: (String) -> Unit) {
        mView.showProgressDialog("processing..")

        // Same flow as onDoneClick, but the caller's directory is used and the saved path goes to
        // the callback instead of closing the activity.
        mSaveBitmapTask = SaveBitmapTask(context, dir,
            object : SaveBitmapTask.Callback {
                override fun onSavingFinished(path: String?) {
                    mView.dismissProgressDialog()
                    if (path != null) {
                        callback.invoke(path)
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
