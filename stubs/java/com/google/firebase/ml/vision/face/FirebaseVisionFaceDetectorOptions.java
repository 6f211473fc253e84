// Stand-in for com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions of Firebase ML Vision
// (firebase-ml-vision), which no registry here serves. The stand-in detector does not read the options.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {
    public static final int ALL_CONTOURS = 2;
    public static final int ACCURATE = 2;

    private FirebaseVisionFaceDetectorOptions() {
    }

    public static class Builder {
        public Builder setContourMode(int contourMode) {
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions();
        }
    }
}
