/*
 * Runs image work for a view behind the View interface and reports each outcome back to it.
 * Smoothing goes to a HighPassFilterTask and saving to a SaveBitmapTask. Each start shows a
 * progress dialog, and the task's callback dismisses it before it updates the image, finishes with
 * the saved path, or shows an error popup. Only the latest task of each kind is kept in a field,
 * so that a newer run or onDestroy can cancel it.
 */
package com.telrania.bodyshaper.beauty

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask
import com.telrania.bodyshaper.beauty.backgroundtasks.HighPassFilterTask

class BeautyPresenter(
    private val mView: View
) {

    /**
     * Overwritten every time a save starts, so only the most recent save can be cancelled.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null
    private var mHighPassFilterTask: HighPassFilterTask? = null
    fun processBitmap(range: Float, bitmap: Bitmap) {
        mView.showProgressDialog("processing")
        // Cancelling an unfinished earlier run stops its onPostExecute, so a stale bitmap can't
        // replace the newer result.
        if (mHighPassFilterTask != null) {
            if (!mHighPassFilterTask!!.isCancelled) {
                mHighPassFilterTask!!.cancel(true)
            }
        }
        mHighPassFilterTask =
            HighPassFilterTask(false, range, object : HighPassFilterTask.Callback {
                override fun onProcessingFinished(bitmap: Bitmap) {
                    mView.dismissProgressDialog()
                    mView.changeBeautyViewBitmap(bitmap)
                }

                override fun onProcessingFailed() {
                    mView.dismissProgressDialog()
                    mView.showPopUp("unable to process image")
                }
            }).apply {
                // Smooths the input bitmap by range, without whitening (forWhiteness is false).
                execute(bitmap)
            }
    }

    /**
     * Inline with a crossinline callback because the lambda is called from inside the anonymous
     * Callback object, not directly in this body.
     */
    private inline fun saveImage(
        context: Context,
        bitmap: Bitmap,
        dir: String,
        crossinline callback: (String) -> Unit
    ) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(
            context, dir,
            object : SaveBitmapTask.Callback {
                override fun onSavingFinished(path: String?) {
                    mView.dismissProgressDialog()
                    // A null path is how the save task reports failure.
                    if (path != null)
                        callback.invoke(path)
                    else mView.showPopUp("failed to save image")

                }

            }
        )
        mSaveBitmapTask?.execute(bitmap)
    }

    /**
     * Cancelled AsyncTasks skip onPostExecute, so neither callback touches the view after this.
     */
    fun onDestroy() {
        mView.dismissProgressDialog()
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        if (mHighPassFilterTask != null) {
            if (!mHighPassFilterTask!!.isCancelled) {
                mHighPassFilterTask!!.cancel(true)
            }
        }
    }

    /**
     * Saves into the "main" directory and hands the resulting path to finishActivity.
     */
    fun onDoneClick(bitmap: Bitmap, context: Context) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask =
            SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
                override fun onSavingFinished(path: String?) {
                    mView.dismissProgressDialog()
                    if (path != null)
                        mView.finishActivity(path)
                    else mView.showPopUp("failed to save image")
                }
            })
        mSaveBitmapTask?.execute(bitmap)

    }

    /**
     * Contract the hosting screen implements; the presenter calls it only from task callbacks and
     * its own public methods.
     */
    interface View {
        fun changeBeautyViewBitmap(bitmap: Bitmap)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
        fun finishActivity(path: String)
    }

}
