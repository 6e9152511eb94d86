/*
 * Tests the lip, blush, foundation and eye colour tools end to end. runTool() builds a grey photo,
 * opens the face editor on it, waits for detection, starts the chosen tool with the editor's
 * intent, optionally picks a colour and taps done. It keeps the before and after pictures and the
 * result in fields for the assertion helpers. Those helpers sample pixels at midpoints of the
 * editor's static landmarks, so runTool() must run before any call to them.
 */
package connect.app.candyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;

import connect.app.candyselfiecamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Lip colour, blush, foundation and eye colour, opened from the face editor's buttons. */
@RunWith(RobolectricTestRunner.class)
public class LipEyeColorTest {
    private static final int GREY = 0xFF808080;
    private static final int PINK = 0xFFD81B60; // the picker's starting colour, taken with OK
    /**
     * Filled by each runTool() call; the assertions compare these two decoded pictures pixel by
     * pixel.
     */
    private Bitmap before, after;
    private int resultCode;
    private Intent intent, result;
    /**
     * Kept so a test can hand the tool's result back to the same editor.
     */
    private M_Beauty_FaceTuneEditor editor;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // the editor's SpotsDialog would spin forever
    }

    // Opens the editor on a photo as the start screen does, lets its detection finish, taps the
    // tool button and runs the screen it starts: picks a colour (when asked) and taps done.
    private Activity runTool(boolean withFace, int button, boolean pick) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        if (withFace) {
            photo.setPixel(0, 0, Color.BLACK); // a flat picture holds no face for the stand-in
        }
        File file = new File(ctx.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        editor = Robolectric.buildActivity(M_Beauty_FaceTuneEditor.class,
                new Intent(ctx, M_Beauty_FaceTuneEditor.class).putExtra("imagePath", file.getPath())).setup().get();
        // Up to 100 rounds of a 10 ms sleep and a 100 ms looper advance; the loop stops as soon as
        // the detection dialog is hidden.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) { // detection
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        editor.findViewById(button).performClick();
        intent = shadowOf(editor).getNextStartedActivity();
        // The picture before editing is the file the editor passed to the tool, not the photo
        // written above.
        before = BitmapFactory.decodeFile(intent.getStringExtra("imagePath"));
        // The activity class comes from the started intent, so one path runs whichever tool the
        // button opened.
        Activity tool = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        if (pick) {
            tool.findViewById(R.id.img_pickcolor).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tool.findViewById(R.id.lipcolor_done_btn).performClick();
        assertTrue(tool.isFinishing());
        resultCode = shadowOf(tool).getResultCode();
        result = shadowOf(tool).getResultIntent();
        // The picture after editing is read from the file the tool's result Uri points to.
        after = BitmapFactory.decodeFile(result.getData().getPath());
        return tool;
    }

    private static PointF mid(int a, int b) {
        // mid(a, a) yields landmark a itself, as in mid(30, 30).
        PointF p = M_Beauty_FaceTuneEditor.faceLandmarks.get(a).point, q = M_Beauty_FaceTuneEditor.faceLandmarks.get(b).point;
        return new PointF((p.x + q.x) / 2, (p.y + q.y) / 2);
    }

    /**
     * Straight-line RGB distance; grey 808080 to PINK is sqrt(88² + 101² + 32²) = sqrt(18969),
     * about 137.7.
     */
    private static double dist(int c1, int c2) {
        return Math.sqrt(Math.pow(Color.red(c1) - Color.red(c2), 2) + Math.pow(Color.green(c1) - Color.green(c2), 2)
                + Math.pow(Color.blue(c1) - Color.blue(c2), 2));
    }

    // In the region: clearly nearer the picked colour, yet not covered by it. Elsewhere: unchanged.
    private void assertColoured(PointF... points) {
        for (PointF p : points) {
            int was = before.getPixel((int) p.x, (int) p.y), now = after.getPixel((int) p.x, (int) p.y);
            // The pixel must come at least 10 closer to PINK yet stay more than 10 away from it,
            // so it is blended rather than overwritten.
            assertTrue(p + " coloured", dist(now, PINK) < dist(was, PINK) - 10 && dist(now, PINK) > 10);
        }
    }

    private void assertUnchanged(PointF... points) {
        for (PointF p : points) {
            // Exact ARGB equality: any change outside the region fails.
            assertEquals(p + " unchanged", before.getPixel((int) p.x, (int) p.y), after.getPixel((int) p.x, (int) p.y));
        }
    }

    @Test
    public void lipsBlushAndFoundationColourTheirRegionsAndAnswer200() throws Exception {
        runTool(true, R.id.layoutLips, true);
        // A point 5 px from the bottom-left corner, away from every landmark.
        PointF corner = new PointF(5, before.getHeight() - 5);
        assertEquals(200, resultCode);
        // between the outer and inner lip lines, not inside the mouth nor on the cheeks
        assertColoured(mid(51, 62), mid(57, 66));
        assertUnchanged(mid(62, 66), mid(2, 31), corner);
        // Delivering the result makes the editor take the result file as its working image.
        shadowOf(editor).receiveResult(intent, resultCode, result); // the editor goes on with the file
        assertEquals(result.getData().getPath(), editor.imagePath);

        // runTool() builds a new editor and a fresh grey photo, so blush is judged on an unlipped
        // picture.
        runTool(true, R.id.layoutBlush, true);
        assertEquals(200, resultCode);
        assertColoured(mid(2, 31), mid(14, 35));
        assertUnchanged(mid(51, 62), mid(30, 30), corner);

        runTool(true, R.id.layoutFoundation, true);
        assertEquals(200, resultCode);
        assertColoured(mid(30, 30), mid(2, 31), mid(8, 57));
        assertUnchanged(mid(19, 24), corner);
    }

    @Test
    public void eyeColourColoursBothEyesAndAnswers100() throws Exception {
        runTool(true, R.id.layoutEyes, true);
        assertEquals(100, resultCode);
        assertColoured(mid(36, 39), mid(42, 45));
        assertUnchanged(mid(30, 30), mid(51, 62), new PointF(5, before.getHeight() - 5));
    }

    @Test
    public void withoutLandmarksTheColourLeavesThePhotoAndAnswersUnchanged() throws Exception {
        Activity tool = runTool(false, R.id.layoutLips, true);
        // With no landmarks the tool answers code 0 and returns its input path, so the editor
        // would keep its picture.
        assertEquals(0, M_Beauty_FaceTuneEditor.faceLandmarks.size());
        assertEquals(0, resultCode);
        assertEquals(tool.getIntent().getStringExtra("imagePath"), result.getData().getPath());
    }

    @Test
    public void doneWithoutAColourAnswersUnchangedWithTheSameFile() throws Exception {
        Activity tool = runTool(true, R.id.layoutEyes, false);
        // Done without a picked colour also answers 0 with the unchanged input file.
        assertEquals(0, resultCode);
        assertEquals(tool.getIntent().getStringExtra("imagePath"), result.getData().getPath());
    }
}
