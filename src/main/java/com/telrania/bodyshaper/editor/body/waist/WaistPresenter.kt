/*
 * Saves the finished bitmap through SaveBitmapTask while the view shows a progress dialog. It then
 * closes the screen with the saved path, or shows a pop-up if no path comes back. onDestroy
 * dismisses the dialog and cancels the pending task.
 */
package com.telrania.bodyshaper.editor.body.waist

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

class WaistPresenter(private val mView: View
) {
    /**
     * Holds only the most recently started task; a second save replaces the reference, so
     * onDestroy can cancel only the latest one.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * Same flow as onDoneClick, but the caller supplies the directory and what happens with the
     * saved path.
     */
    private fun saveImage(context: Context, bitmap: Bitmap,
                          dir: String, callback: (file: String) -> Unit) {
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
        // Cancels unless the task is already cancelled; a null task makes the test true, and the
        // safe call then does nothing.
        if (mSaveBitmapTask?.isCancelled != true) {
            mSaveBitmapTask?.cancel(true)
        }
    }

    interface View {
        fun closeActivity(path: String)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
    }

    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
        // Always saves under the "main" directory; a null path from the task means saving failed.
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
}
