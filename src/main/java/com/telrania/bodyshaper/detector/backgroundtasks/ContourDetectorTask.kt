/*
 * Finds a face in a bitmap with Firebase ML Vision, using accurate mode with all contours, and
 * sends the lip and eye contours of the first face found to a Callback. doInBackground only starts
 * detection and returns null. The results arrive later through the Task's success and failure
 * listeners, which call the Callback, close the detector and log the elapsed time. When a face is
 * found, onFaceDetected comes first and six onContoursDetected calls follow. When no face is
 * found, or detection fails, onError is called instead.
 */
package com.telrania.bodyshaper.detector.backgroundtasks

import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.face.FirebaseVisionFace
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions

class ContourDetectorTask(
    private val callback: Callback
) : AsyncTask<Bitmap, Void, FirebaseVisionFaceContour>() {

    /**
     * Holds the contour being sent right now; it is reassigned before each of the six calls, so
     * afterwards it holds RIGHT_EYE.
     */
    private var mFirebaseVisionFaceContour: FirebaseVisionFaceContour? = null

    /**
     * Callers receive either onFaceDetected plus six onContoursDetected calls, or a single
     * onError.
     */
    interface Callback {
        fun onContoursDetected(firebaseVisionFaceContour: FirebaseVisionFaceContour?)
        fun onFaceDetected()
        fun onError()
    }

    /**
     * The null return says nothing about the outcome, which comes only through the callback.
     */
    override fun doInBackground(vararg params: Bitmap): FirebaseVisionFaceContour? {
        val startTime = System.nanoTime();
        // Captured by both listeners and written when detection answers.
        var endTime: Long = 0;
        val options = FirebaseVisionFaceDetectorOptions.Builder()
            .setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS)
            .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
            .setMinFaceSize(0.2f)
            .build()
        // Only the first bitmap passed to execute is examined.
        val image = FirebaseVisionImage.fromBitmap(params[0])

        // Detection completes asynchronously; results are delivered through the callback, and the
        // detector is closed once it has answered.
        val detector = FirebaseVision.getInstance().getVisionFaceDetector(options)
        detector
            .detectInImage(image)
            .addOnSuccessListener(object : OnSuccessListener<List<FirebaseVisionFace>> {
                override fun onSuccess(faces: List<FirebaseVisionFace>) {
                    // When several faces are found, only the first in the list is used.
                    if (faces.size > 0) {
                        val face: FirebaseVisionFace = faces.get(0);
                        callback.onFaceDetected()
                        // Six contours are sent one per call, in the order UPPER_LIP_TOP,
                        // UPPER_LIP_BOTTOM, LOWER_LIP_TOP, LOWER_LIP_BOTTOM, LEFT_EYE, RIGHT_EYE;
                        // callers that count calls depend on it.
                        mFirebaseVisionFaceContour = face.getContour(FirebaseVisionFaceContour.UPPER_LIP_TOP)
                        callback.onContoursDetected(mFirebaseVisionFaceContour)
                        mFirebaseVisionFaceContour = face.getContour(FirebaseVisionFaceContour.UPPER_LIP_BOTTOM)
                        callback.onContoursDetected(mFirebaseVisionFaceContour)
                        mFirebaseVisionFaceContour = face.getContour(FirebaseVisionFaceContour.LOWER_LIP_TOP)
                        callback.onContoursDetected(mFirebaseVisionFaceContour)
                        mFirebaseVisionFaceContour = face.getContour(FirebaseVisionFaceContour.LOWER_LIP_BOTTOM)
                        callback.onContoursDetected(mFirebaseVisionFaceContour)
                        mFirebaseVisionFaceContour = face.getContour(FirebaseVisionFaceContour.LEFT_EYE)
                        callback.onContoursDetected(mFirebaseVisionFaceContour)
                        mFirebaseVisionFaceContour = face.getContour(FirebaseVisionFaceContour.RIGHT_EYE)
                        callback.onContoursDetected(mFirebaseVisionFaceContour)
                    } else callback.onError()
                    detector.close()
                    endTime = System.nanoTime()
                    // Elapsed time in whole milliseconds, for example 250,000,000 ns / 1,000,000
                    // gives "250".
                    Log.e("total time", ((endTime - startTime) / 1000000).toString());
                }
            }).addOnFailureListener(object : OnFailureListener {
                // Failure closes the detector, just like success does, so it is released on both
                // paths.
                override fun onFailure(e: Exception) {
                    Log.e("failed", "failed");
                    detector.close()
                    endTime = System.nanoTime()
                    Log.e("total time", ((endTime - startTime) / 1000000).toString());
                    callback.onError()
                }
            })
        return null
    }
}
