/*
 * Runs the background save for the hair screen and drives its View. Each save shows the progress
 * dialog, creates a SaveBitmapTask, and on completion dismisses the dialog. A non-null path moves
 * things on, and a null path gives a failure pop-up. The latest task is kept in one field so
 * onDestroy can cancel it.
 */
package com.telrania.bodyshaper.hair

import android.content.Context
import android.graphics.Bitmap
import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

class HairPresenter(internal val mView: View) {

    /**
     * Holds only the most recent task; each new save overwrites it.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    fun onDestroy() {
        // Unlike ErasePresenter, this dismisses the dialog before cancelling the task.
        mView.dismissProgressDialog()
        if(mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled)
            mSaveBitmapTask?.cancel(true)
    }

    /**
     * A general form of the save that passes a caller-chosen dir argument and hands a successful
     * path to the callback instead of closing the screen.
     */
    private fun saveImage(context: Context, bitmap: Bitmap, dir: String, callback: (path: String) -> Unit) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, dir, object : SaveBitmapTask.Callback{
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (path != null) callback.invoke(path)
                else mView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    /**
     * Passes "main" to the task and, on success, closes the View with the saved path.
     */
    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback{
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if(path != null) mView.closeActivity(path)
                else mView.showPopUp("failed to save image")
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
