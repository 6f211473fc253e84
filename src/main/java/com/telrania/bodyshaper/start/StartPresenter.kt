/*
 * Runs the start screen's image saves. Each entry point shows a progress dialog and starts a
 * background save of the given bitmap. When the task reports back, its callback dismisses the
 * dialog and either passes the saved path to the view or shows a failure pop-up. The two task
 * fields hold the most recent task of each kind, so onDestroy can cancel it.
 */
package com.telrania.bodyshaper.start

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask
import com.telrania.bodyshaper.backgroundtasks.SaveFinalBitmapTask

class StartPresenter constructor(private val mStartView: StartView) {

    /**
     * Reassigned by every onImageSelected or saveImage call, so only the latest SaveBitmapTask
     * stays reachable for onDestroy.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null
    private var mSaveFinalBitmapTask: SaveFinalBitmapTask? = null

    /**
     * A null path from SaveFinalBitmapTask is the only failure signal here; it shows a pop-up
     * instead of opening the share screen.
     */
    fun onSaveClick(context: Context, bitmap: Bitmap) {
        mStartView.showProgressDialog("saving image...")
        mSaveFinalBitmapTask = SaveFinalBitmapTask(context, object : SaveFinalBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mStartView.dismissProgressDialog()
                if (null != path)
                    mStartView.openShareActivity(path)
                else
                    mStartView.showPopUp("Failed to save image")
            }
        })
        mSaveFinalBitmapTask?.execute(bitmap)
    }

    /**
     * dir picks the target folder. callback is invoked only with a non-null path, and on failure
     * only the pop-up appears.
     */
    private fun saveImage(context: Context, bitmap: Bitmap, dir: String, callback: (String?) -> Unit) {
        mStartView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, dir, object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mStartView.dismissProgressDialog()
                if (null != path)
                    callback.invoke(path)
                else
                    mStartView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }


    /**
     * The dialog is dismissed first so it cannot outlive the screen. Each task is cancelled only
     * if it is set and not already cancelled; cancel(true) also allows interrupting a running
     * save.
     */
    fun onDestroy() {
        mStartView.dismissProgressDialog()
        if (null != mSaveBitmapTask && false == mSaveBitmapTask?.isCancelled) {
            mSaveBitmapTask?.cancel(true)
        }
        if (null != mSaveFinalBitmapTask && false == mSaveFinalBitmapTask?.isCancelled) {
            mSaveFinalBitmapTask?.cancel(true)
        }
    }

    /**
     * Saves into "main" and, on success, hands the path to showHiddenViews so the view can reveal
     * the controls that need an image.
     */
    fun onImageSelected(context: Context, bitmap: Bitmap) {
        mStartView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mStartView.dismissProgressDialog()
                if (null != path)
                    mStartView.showHiddenViews(path)
                else
                    mStartView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }


}
