// Stand-in for dlib-android's com.tzutalin.dlib.FaceDet (native dlib and its landmark model can't
// be had). It finds no real faces: a bitmap of one flat colour holds none (answers null), any
// other holds one face in its middle, with 68 landmarks in dlib's order (jaw 0-16, brows 17-26,
// nose 27-35, eyes 36-47, outer lips 48-59, inner lips 60-67) laid out from the face box.
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class FaceDet {

    /**
     * The model path is ignored and nothing is loaded, where dlib-android reads its landmark model
     * from it.
     */
    public FaceDet(String landmarkModelPath) {
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        if (bitmap == null || isFlat(bitmap)) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The box depends only on the size, not the picture: for 400x300, faceW = round(min(400,
        // 240) * 0.5) = 120, faceH = 150, left = 140, top = 75.
        int faceW = Math.round(Math.min(w, h * 0.8f) * 0.5f);
        int faceH = Math.round(faceW * 1.25f);
        int left = (w - faceW) / 2, top = (h - faceH) / 2;
        ArrayList<Point> p = new ArrayList<Point>();
        for (int i = 0; i <= 16; i++) {                       // jaw, from the right ear round the chin
            double t = Math.PI * i / 16;
            add(p, left, top, faceW, faceH, 0.5 - 0.5 * Math.cos(t), 0.3 + 0.7 * Math.sin(t));
        }
        for (int b = 0; b < 2; b++) {                          // brows
            for (int i = 0; i < 5; i++) {
                add(p, left, top, faceW, faceH, 0.12 + 0.46 * b + 0.075 * i, 0.2 - 0.04 * Math.sin(Math.PI * i / 4));
            }
        }
        for (int i = 0; i < 4; i++) {                          // nose bridge
            add(p, left, top, faceW, faceH, 0.5, 0.32 + 0.08 * i);
        }
        for (int i = 0; i < 5; i++) {                          // nose bottom
            add(p, left, top, faceW, faceH, 0.4 + 0.05 * i, 0.6 + (i == 2 ? 0.02 : 0));
        }
        for (int e = 0; e < 2; e++) {                          // eyes: corner, top two, corner, bottom two
            for (int i = 0; i < 6; i++) {
                double t = Math.PI - i * Math.PI / 3;
                add(p, left, top, faceW, faceH, 0.3 + 0.4 * e + 0.09 * Math.cos(t), 0.35 - 0.035 * Math.sin(t));
            }
        }
        for (int i = 0; i < 12; i++) {                         // outer lips, left corner, over the top
            double t = Math.PI - i * Math.PI / 6;
            add(p, left, top, faceW, faceH, 0.5 + 0.2 * Math.cos(t), 0.8 - 0.08 * Math.sin(t));
        }
        for (int i = 0; i < 8; i++) {                          // inner lips
            double t = Math.PI - i * Math.PI / 4;
            add(p, left, top, faceW, faceH, 0.5 + 0.14 * Math.cos(t), 0.8 - 0.025 * Math.sin(t));
        }
        List<VisionDetRet> faces = new ArrayList<VisionDetRet>();
        faces.add(new VisionDetRet(left, top, left + faceW, top + faceH, p));
        return faces;
    }

    private static void add(List<Point> points, int left, int top, int w, int h, double u, double v) {
        points.add(new Point((int) Math.round(left + u * w), (int) Math.round(top + v * h)));
    }

    private static boolean isFlat(Bitmap bitmap) {
        int first = bitmap.getPixel(0, 0);
        // Only about every sixteenth row and column is sampled, so a picture whose differing
        // pixels all fall between samples counts as flat and gets no face.
        for (int y = 0; y < bitmap.getHeight(); y += Math.max(1, bitmap.getHeight() / 16)) {
            for (int x = 0; x < bitmap.getWidth(); x += Math.max(1, bitmap.getWidth() / 16)) {
                if (bitmap.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }
}
