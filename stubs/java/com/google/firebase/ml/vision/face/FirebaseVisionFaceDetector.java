// Stand-in for com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector of Firebase ML Vision
// (firebase-ml-vision), which no registry here serves. No ML runs here: a picture whose pixels are all one
// colour has no face, any other picture has one face (see FirebaseVisionFace). The answer is a completed
// Task, so its listeners run on the main thread.
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionFaceDetector {

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        if (isOneColour(bitmap)) {
            return Tasks.forResult(Collections.<FirebaseVisionFace>emptyList());
        }
        return Tasks.forResult(Collections.singletonList(
                new FirebaseVisionFace(bitmap.getWidth(), bitmap.getHeight())));
    }

    /** Nothing native is held here, so there is nothing to release. */
    public void close() throws IOException {
    }

    private static boolean isOneColour(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int[] row = new int[width];
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                if (pixel != first) {
                    return false;
                }
            }
        }
        return true;
    }
}
