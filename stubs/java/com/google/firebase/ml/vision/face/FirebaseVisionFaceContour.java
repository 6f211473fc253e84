// Stand-in for com.google.firebase.ml.vision.face.FirebaseVisionFaceContour of Firebase ML Vision
// (firebase-ml-vision), which no registry here serves: a contour's points.
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.List;

public class FirebaseVisionFaceContour {
    public static final int LEFT_EYE = 7;
    public static final int RIGHT_EYE = 8;
    public static final int UPPER_LIP_TOP = 9;
    public static final int UPPER_LIP_BOTTOM = 10;
    public static final int LOWER_LIP_TOP = 11;
    public static final int LOWER_LIP_BOTTOM = 12;

    private final List<FirebaseVisionPoint> mPoints;

    FirebaseVisionFaceContour(List<FirebaseVisionPoint> points) {
        mPoints = points;
    }

    public List<FirebaseVisionPoint> getPoints() {
        return mPoints;
    }
}
