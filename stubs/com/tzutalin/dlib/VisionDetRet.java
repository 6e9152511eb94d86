// Stand-in for dlib-android's com.tzutalin.dlib.VisionDetRet (native dlib is not served):
// one detected face, its box and its landmarks.
package com.tzutalin.dlib;

import android.graphics.Point;

import java.util.ArrayList;

public class VisionDetRet {

    private final int mLeft, mTop, mRight, mBottom;
    private final ArrayList<Point> mLandmarks;

    /**
     * Keeps no label or confidence, unlike dlib-android's result, which reports both.
     */
    public VisionDetRet(int left, int top, int right, int bottom, ArrayList<Point> landmarks) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mLandmarks = landmarks;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }

    public ArrayList<Point> getFaceLandmarks() {
        return mLandmarks;
    }
}
