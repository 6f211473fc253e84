// Stand-in for com.google.firebase.ml.vision.face.FirebaseVisionFace of Firebase ML Vision (firebase-ml-vision),
// which no registry here serves. No ML runs here: the face's lip and eye contours sit at fixed proportions of the
// picture. The lips: upper lip top 11 points and upper lip bottom 9 points from left to right, lower lip top and
// lower lip bottom 9 points each from right to left. Each eye: 16 points from its left corner over the top
// (point 4) to its right corner (point 8), then back under the bottom (point 12). Other contours are empty.
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionFace {
    private final float mWidth;
    private final float mHeight;

    FirebaseVisionFace(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public FirebaseVisionFaceContour getContour(int contourType) {
        float mouthX = 0.5f * mWidth;
        float mouthY = 0.72f * mHeight;
        float mouthHalfWidth = 0.13f * mWidth;
        switch (contourType) {
            case FirebaseVisionFaceContour.UPPER_LIP_TOP:
                return new FirebaseVisionFaceContour(arc(11, mouthX - mouthHalfWidth, mouthX + mouthHalfWidth,
                        mouthY, -0.04f * mHeight));
            case FirebaseVisionFaceContour.UPPER_LIP_BOTTOM:
                return new FirebaseVisionFaceContour(arc(9, mouthX - 0.8f * mouthHalfWidth,
                        mouthX + 0.8f * mouthHalfWidth, mouthY, -0.005f * mHeight));
            case FirebaseVisionFaceContour.LOWER_LIP_TOP:
                return new FirebaseVisionFaceContour(arc(9, mouthX + 0.8f * mouthHalfWidth,
                        mouthX - 0.8f * mouthHalfWidth, mouthY, 0.005f * mHeight));
            case FirebaseVisionFaceContour.LOWER_LIP_BOTTOM:
                return new FirebaseVisionFaceContour(arc(9, mouthX + 0.9f * mouthHalfWidth,
                        mouthX - 0.9f * mouthHalfWidth, mouthY, 0.05f * mHeight));
            case FirebaseVisionFaceContour.LEFT_EYE:
                return new FirebaseVisionFaceContour(eye(0.35f * mWidth));
            case FirebaseVisionFaceContour.RIGHT_EYE:
                return new FirebaseVisionFaceContour(eye(0.65f * mWidth));
            default:
                return new FirebaseVisionFaceContour(Collections.<FirebaseVisionPoint>emptyList());
        }
    }

    private List<FirebaseVisionPoint> eye(float centerX) {
        float centerY = 0.40f * mHeight;
        float halfWidth = 0.08f * mWidth;
        float halfHeight = 0.035f * mHeight;
        List<FirebaseVisionPoint> points = arc(9, centerX - halfWidth, centerX + halfWidth, centerY, -halfHeight);
        // The lower arc without its two corners, which the upper arc already holds.
        points.addAll(arc(9, centerX + halfWidth, centerX - halfWidth, centerY, halfHeight).subList(1, 8));
        return points;
    }

    /**
     * count points evenly spaced in x from startX to endX, lifted from baseY by bulge * sin(pi * t),
     * t going from 0 to 1: a negative bulge bends the arc up.
     */
    private static List<FirebaseVisionPoint> arc(int count, float startX, float endX, float baseY, float bulge) {
        List<FirebaseVisionPoint> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float t = i / (float) (count - 1);
            points.add(new FirebaseVisionPoint(startX + (endX - startX) * t,
                    baseY + bulge * (float) Math.sin(Math.PI * t)));
        }
        return points;
    }
}
