/*
 * Robolectric tests that drive the beauty editor's blemish, blur and whitening screens through
 * their views, then check the pixels and result codes each screen sends back. Before each test an
 * editor is opened on a generated photo, and its working image is decoded as the baseline. Each
 * test launches a tool with the intent the editor builds for that tool's layout id and touches or
 * clicks its views. It then compares the tool's bitmaps, or the image it returns, against that
 * baseline. Pixel reads go up to x 319 and y 239, so the tests rely on the working image being at
 * least 320 by 240.
 */
package connect.app.candyselfiecamera.beautyeditor;

import static connect.app.candyselfiecamera.beautyeditor.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.beautylib.M_ImageViewSpotSingleTap;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private M_Beauty_FaceTuneEditor ed;
    /**
     * Decoded once per test from the editor's image path; every pixel comparison measures change
     * against it.
     */
    private Bitmap photo;

    @Before
    public void openEditor() throws Exception {
        ed = editor(photo("face.jpg", 400, 300));
        // Runs after the editor is opened because the image path is only known once the editor
        // holds the photo.
        photo = BitmapFactory.decodeFile(ed.imagePath);
    }

    /**
     * Renders the view into an off-screen bitmap of its own size and maps the image-space point
     * through the view's image matrix, so the returned colour is what is on screen at that image
     * pixel. For example, with a matrix that scales by 2, image point (10, 60) reads view pixel
     * (20, 120). The int casts truncate any fractional mapped coordinate.
     */
    private static int shown(ImageView v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        float[] p = {x, y};
        v.getImageMatrix().mapPoints(p);
        return b.getPixel((int) p[0], (int) p[1]);
    }

    // Blemish: auto denoises; manual taps add round patches, undo drops them; zoom toggles modes; hold shows the original; done returns 300.
    @Test
    public void blemishAutoManualUndoZoomBeforeAfterDone() throws Exception {
        M_Beauty_BlemishActivity bl = launch(M_Beauty_BlemishActivity.class, open(ed, R.id.layoutBlemish));
        M_ImageViewSpotSingleTap view = bl.faceDetectionImageView;
        bl.findViewById(R.id.txtAuto).performClick();
        // The auto pass sets its flag only when it is done, so the test polls before reading
        // resultBitmap.
        waitFor(() -> bl.IsBlemished);
        int changed = 0;
        // Samples every fourth pixel of row 60, which gives 80 samples; more than 20 of them must
        // differ from the photo by more than 2.
        for (int x = 0; x < 320; x += 4) {
            changed += diff(bl.resultBitmap.getPixel(x, 60), photo.getPixel(x, 60)) > 2 ? 1 : 0;
        }
        assertTrue(changed > 20);

        bl.findViewById(R.id.txtManual).performClick();
        touch(view, 100, 100);
        assertEquals(1, bl.blemishSpots.size());
        // A tap at the default size makes a 20-pixel patch, and its transparent corner shows the
        // patch is round rather than square.
        assertEquals(20, bl.blemishSpots.get(0).getWidth());
        assertEquals(Color.TRANSPARENT, bl.blemishSpots.get(0).getPixel(0, 0));
        bl.findViewById(R.id.sizeLayou4).performClick();
        touch(view, 200, 150);
        assertEquals(25, bl.blemishSpots.get(1).getWidth());
        // Undo removes only the last patch, the 25-pixel one, and leaves the first.
        bl.findViewById(R.id.undoLayout).performClick();
        assertEquals(1, bl.blemishSpots.size());

        // In IMAGE mode a tap does not add a patch, so the count stays at 1; a second click on the
        // zoom view returns to DRAW mode.
        bl.findViewById(R.id.zoomView).performClick();
        assertEquals(M_ImageViewSpotSingleTap.TouchMode.IMAGE, view.getDrawMode());
        touch(view, 150, 150);
        assertEquals(1, bl.blemishSpots.size());
        bl.findViewById(R.id.zoomView).performClick();
        assertEquals(M_ImageViewSpotSingleTap.TouchMode.DRAW, view.getDrawMode());

        // Pressing shows the untouched bitmap and releasing shows resultBitmap. The obtain
        // arguments are down time, event time, action, x, y and meta state.
        bl.findViewById(R.id.beforeAfterLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(bl.bitmap.getPixel(10, 60), shown(view, 10, 60));
        bl.findViewById(R.id.beforeAfterLayout).dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(bl.resultBitmap.getPixel(10, 60), shown(view, 10, 60));

        bl.findViewById(R.id.blemishDone).performClick();
        assertEquals(300, shadowOf(bl).getResultCode());
        Bitmap out = resultImage(bl);
        assertEquals(320, out.getWidth());
        // Compares within 2 rather than exactly, because the pixel is read back from the image the
        // screen returned.
        assertTrue(diff(out.getPixel(10, 60), bl.resultBitmap.getPixel(10, 60)) <= 2);
    }

    // Patches at the image's edges are cut from the clamped rectangle; undo with nothing to undo does nothing;
    // a failed save keeps the screen open and a later done saves.
    @Test
    public void blemishEdgesEmptyUndoAndFailedSave() throws Exception {
        M_Beauty_BlemishActivity bl = launch(M_Beauty_BlemishActivity.class, open(ed, R.id.layoutBlemish));
        // Undo with nothing to undo must leave both lists empty and must not throw.
        bl.findViewById(R.id.undoLayout).performClick();
        assertTrue(bl.paths.isEmpty() && bl.coPoints.isEmpty());
        bl.findViewById(R.id.txtManual).performClick();
        touch(bl.faceDetectionImageView, 0, 0);
        // The far-corner patch is still the full 20 high, so a patch near the edge is taken from a
        // rectangle kept inside the image rather than cut short.
        touch(bl.faceDetectionImageView, 319, 239);
        assertEquals(2, bl.blemishSpots.size());
        assertEquals(20, bl.blemishSpots.get(1).getHeight());

        File temp = new File(M_AppUtils.TEMP_FOLDER_NAME), aside = new File(temp.getPath() + "_aside");
        // Moves the real temp folder aside and puts a plain file in its place, so saving into the
        // folder fails.
        assertTrue(temp.renameTo(aside) && temp.createNewFile()); // a file where the folder should be
        try {
            bl.findViewById(R.id.blemishDone).performClick();
            assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
            assertFalse(bl.isFinishing());
        } finally {
            // Runs even if an assertion above fails, so the real folder is always restored for the
            // done below and for later tests.
            assertTrue(temp.delete() && aside.renameTo(temp));
        }
        // After the failed attempt, a second done on the same screen must save and finish
        // normally.
        bl.findViewById(R.id.blemishDone).performClick();
        assertEquals(300, shadowOf(bl).getResultCode());
    }

    // Blur: strokes reveal the blur, erase strokes bring back the sharp photo; done returns 400.
    @Test
    public void blurStrokeEraseAndDone() {
        M_Beauty_BlurActivity bu = launch(M_Beauty_BlurActivity.class, open(ed, R.id.layoutBlur));
        // The strokes go to this top view, while the bottom view blur_image holds the blurred
        // bitmap that the strokes reveal.
        ImageView top = bu.findViewById(R.id.blur_image1);
        // Blurs row 120 from x 20 to 300, then erases from 20 to 120. So x 250 stays blurred (diff
        // over 10), x 60 is restored (within 2), and row 10, never touched, must match exactly.
        touch(top, row(20, 300, 120));
        bu.findViewById(R.id.img_blurErase).performClick();
        touch(top, row(20, 120, 120));
        bu.findViewById(R.id.blur_done_btn).performClick();
        assertEquals(400, shadowOf(bu).getResultCode());
        Bitmap out = resultImage(bu);
        assertTrue(diff(out.getPixel(250, 120), photo.getPixel(250, 120)) > 10);
        assertTrue(diff(out.getPixel(60, 120), photo.getPixel(60, 120)) <= 2);
        assertEquals(photo.getPixel(160, 10), out.getPixel(160, 10));
    }

    // The bar's value is the blur radius the strokes reveal.
    @Test
    public void blurBarSetsStrength() {
        M_Beauty_BlurActivity bu = launch(M_Beauty_BlurActivity.class, open(ed, R.id.layoutBlur));
        ImageView bottom = bu.findViewById(R.id.blur_image);
        int strong = rowDiff(((BitmapDrawable) bottom.getDrawable()).getBitmap());
        // setProgress alone does not send a stop-tracking event, so the test calls the listener
        // itself to apply the new radius.
        bu.blrSeekBar.setProgress(1);
        bu.onStopTrackingTouch(bu.blrSeekBar);
        int weak = rowDiff(((BitmapDrawable) bottom.getDrawable()).getBitmap());
        // A value of 1 must still blur the row (weak > 0) while moving it less than a third as far
        // as the default strength.
        assertTrue(weak > 0 && weak * 3 < strong);
    }

    /**
     * Sums the per-pixel difference from the photo over x 0 to 319 of row 120, as one number for
     * how strongly that row is blurred.
     */
    private int rowDiff(Bitmap b) {
        int sum = 0;
        for (int x = 0; x < 320; x++) {
            sum += diff(b.getPixel(x, 120), photo.getPixel(x, 120));
        }
        return sum;
    }

    // Whitening: strokes lighten the photo where they pass; done returns 500.
    @Test
    public void whitenStrokeAndDone() {
        M_Beauty_WhittenTeethActivity wt = launch(M_Beauty_WhittenTeethActivity.class, open(ed, R.id.layoutWhitten));
        // One stroke along row 200 from x 60 to 260 passes over x 160, the pixel checked below.
        touch((ImageView) wt.findViewById(R.id.whittenimg1), row(60, 260, 200));
        wt.findViewById(R.id.whittenteeth_done_btn).performClick();
        assertEquals(500, shadowOf(wt).getResultCode());
        Bitmap out = resultImage(wt);
        int a = out.getPixel(160, 200), b = photo.getPixel(160, 200);
        // The red, green and blue channels of the whitened pixel must sum to more than 60 above
        // the photo's; row 20 lies outside the stroke and must be unchanged.
        assertTrue(Color.red(a) + Color.green(a) + Color.blue(a) > Color.red(b) + Color.green(b) + Color.blue(b) + 60);
        assertEquals(photo.getPixel(160, 20), out.getPixel(160, 20));
    }

    // Untouched blur and whiten answer 0 with the path they got, which the editor treats as a cancel.
    @Test
    public void untouchedToolsAnswerZeroWithTheirInput() {
        // Done with no strokes answers 0 and echoes the image path from the intent the editor
        // built.
        Intent in = open(ed, R.id.layoutBlur);
        M_Beauty_BlurActivity bu = launch(M_Beauty_BlurActivity.class, in);
        bu.findViewById(R.id.blur_done_btn).performClick();
        assertEquals(0, shadowOf(bu).getResultCode());
        assertEquals(ed.imagePath, shadowOf(bu).getResultIntent().getData().getPath());
        M_Beauty_WhittenTeethActivity wt = launch(M_Beauty_WhittenTeethActivity.class, open(ed, R.id.layoutWhitten));
        wt.findViewById(R.id.whittenteeth_done_btn).performClick();
        assertEquals(0, shadowOf(wt).getResultCode());
        assertEquals(ed.imagePath, shadowOf(wt).getResultIntent().getData().getPath());
    }
}
