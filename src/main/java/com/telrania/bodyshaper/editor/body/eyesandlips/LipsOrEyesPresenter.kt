/*
 * Runs the face-contour detection and the saving of the edited picture for the lips and eyes
 * screen, and reports each outcome back through its View interface. detectFace keeps a progress
 * dialog up until a face is found or the error path closes the screen. onNextClick saves the
 * bitmap into the "main" directory and passes the saved path to closeActivity. Only the save task
 * is kept in a field, so onDestroy can cancel it.
 */
package com.telrania.bodyshaper.editor.body.eyesandlips

import android.content.Context
import android.graphics.Bitmap
import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask
import com.telrania.bodyshaper.detector.backgroundtasks.ContourDetectorTask
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour

class LipsOrEyesPresenter(private val mView: View) {
    private var mSaveBitmapTask: SaveBitmapTask? = null
    fun detectFace(bitmap: Bitmap) {
        mView.showProgressDialog("detecting face...")
        ContourDetectorTask(object : ContourDetectorTask.Callback {
            override fun onContoursDetected(firebaseVisionFaceContour: FirebaseVisionFaceContour?) {
                // Null contours are dropped. The dialog stays up until onFaceDetected or onError.
                if (firebaseVisionFaceContour != null) {
                    mView.onFaceContoursDetected(firebaseVisionFaceContour)
                }
            }

            override fun onFaceDetected() {
                mView.onFaceDetected()
                mView.dismissProgressDialog()
            }

            // The toast is shown before the view finishes with a canceled result.
            override fun onError() {
                mView.dismissProgressDialog()
                mView.showPopUp("No face detected")
                mView.onFaceDetectionFailed()
            }

        }).execute(bitmap)
    }

    /**
     * crossinline is needed because callback is called from inside the anonymous Callback object
     * rather than directly in this body. A null path means the save failed: the dialog is closed
     * and a toast is shown, but callback does not run.
     */
    private inline fun saveImage(context: Context, bitmap: Bitmap, dir: String, crossinline callback: (String) -> Unit) {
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
        mSaveBitmapTask?.let {
            // The save task is asked to stop unless it was already cancelled.
            if (!it.isCancelled) {
                it.cancel(true)
            }
        }
    }
    fun onNextClick(bitmap: Bitmap, context: Context) {
        saveImage(context, bitmap, "main") { path ->
            mView.closeActivity(path)
        }
    }



    /**
     * LipsOrEyesActivity implements this interface. detectFace and saveImage call
     * showProgressDialog directly, and the other methods are reached from the task callbacks or
     * from onDestroy.
     */
    interface View {
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
        fun closeActivity(path: String)
        fun onFaceDetected()
        fun onFaceContoursDetected(firebaseVisionFaceContour: FirebaseVisionFaceContour)
        fun onFaceDetectionFailed()
    }
}
