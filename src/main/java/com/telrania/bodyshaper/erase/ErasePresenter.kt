/*
 * Saves a finished bitmap in the background on behalf of a View and reports through that View. It
 * shows a progress dialog while the task runs. It then either closes the screen with the saved
 * path or shows a pop-up on failure. The presenter keeps the running task so that onDestroy can
 * cancel it.
 */
package com.telrania.bodyshaper.erase

import android.content.Context
import android.graphics.Bitmap
import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

class ErasePresenter(private val view: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * Passes "other" to the save task. The callback treats a null path as failure, so the screen
     * stays open and only a pop-up appears.
     */
    fun onDoneClick(context: Context, bitmap: Bitmap) {
        view.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(
            context,
            "other",
            object : SaveBitmapTask.Callback {
                override fun onSavingFinished(path: String?) {
                    view.dismissProgressDialog()
                    if(path != null) {
                        view.closeActivity(path)
                    }
                    else view.showPopUp("failed to process image")
                }
            })
        // The task reference is replaced on each call, so a repeated Done click leaves only the
        // latest task reachable by onDestroy.
        mSaveBitmapTask?.execute(bitmap)
    }

    fun onDestroy() {
        // Cancels only a task that exists and is not already cancelled. The dialog is dismissed in
        // every case.
        if(mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled)
            mSaveBitmapTask?.cancel(true)
        view.dismissProgressDialog()
    }

    interface View {
        fun closeActivity(path: String)

        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

        fun showPopUp(message: String)
    }
}
