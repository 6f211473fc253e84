// Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionPoint of Firebase ML Vision
// (firebase-ml-vision), which no registry here serves: a point in picture pixels.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionPoint {
    private final Float mX;
    private final Float mY;

    public FirebaseVisionPoint(Float x, Float y) {
        mX = x;
        mY = y;
    }

    public Float getX() {
        return mX;
    }

    public Float getY() {
        return mY;
    }
}
