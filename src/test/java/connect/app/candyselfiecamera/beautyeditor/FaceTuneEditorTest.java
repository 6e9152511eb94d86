/*
 * Tests for the face editor screen: how it scales and copies the incoming photo, finds landmarks,
 * starts each tool with its working file, and takes back tool results. Each test opens the editor
 * through EditorTestSupport.editor(), which waits for detection. The tests then read the editor's
 * static landmark list and rect as well as its imagePath. Those statics outlive one activity,
 * which is why the back press is checked for clearing them.
 */
package connect.app.candyselfiecamera.beautyeditor;

import static connect.app.candyselfiecamera.beautyeditor.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceTuneEditorTest {

    private static Bitmap preview(Activity ed) {
        // The preview is read straight from the ImageView's BitmapDrawable, so the assertions see
        // the exact bitmap the editor set.
        return ((BitmapDrawable) ((ImageView) ed.findViewById(R.id.editor_image_view)).getDrawable()).getBitmap();
    }

    // Scaled preview, working copy, landmarks behind the dialog, tools, done, back.
    @Test
    public void editorPreparesPhotoOpensToolsAndShapes() throws Exception {
        M_Beauty_FaceTuneEditor ed = editor(photo("face.png", 400, 300));
        // A 400x300 photo comes out at 320x240, a 0.8 scale that keeps the 4:3 aspect.
        assertEquals(320, preview(ed).getWidth());
        assertEquals(240, preview(ed).getHeight());
        assertTrue(ed.imagePath.startsWith(M_AppUtils.TEMP_FOLDER_NAME));
        assertEquals(320, android.graphics.BitmapFactory.decodeFile(ed.imagePath).getWidth());
        // The detector's full set of 68 landmark points is expected.
        assertEquals(68, M_Beauty_FaceTuneEditor.faceLandmarks.size());
        // (160,120) is the centre of the scaled preview, where photo() drew the dark disc.
        assertTrue(M_Beauty_FaceTuneEditor.rect.contains(160, 120));

        int[] ids = {R.id.layoutBlemish, R.id.layoutBlur, R.id.layoutLips, R.id.layoutEyes, R.id.layoutBlush,
                R.id.layoutFoundation, R.id.layoutWhitten};
        // Lips, blush and foundation all start the same colour activity; the arrays pair by index
        // with ids.
        Class<?>[] tools = {M_Beauty_BlemishActivity.class, M_Beauty_BlurActivity.class, M_Beauty_LipColorActivity.class,
                M_Beauty_EyeColorActivity.class, M_Beauty_LipColorActivity.class, M_Beauty_LipColorActivity.class,
                M_Beauty_WhittenTeethActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Intent tool = open(ed, ids[i]);
            assertEquals(tools[i].getName(), tool.getComponent().getClassName());
            assertEquals(ed.imagePath, tool.getStringExtra("imagePath"));
        }
        Intent shapes = open(ed, R.id.facetuneditor_done_btn);
        assertEquals(M_Beauty_ShapesActivity.class.getName(), shapes.getComponent().getClassName());
        assertEquals(ed.imagePath, shapes.getStringExtra("imagePath"));

        ed.onBackPressed();
        // Back deletes the temporary folder and empties the static landmark list, so the next
        // editor starts clean.
        assertFalse(new File(M_AppUtils.TEMP_FOLDER_NAME).exists());
        assertTrue(M_Beauty_FaceTuneEditor.faceLandmarks.isEmpty());
    }

    // Each tool's result code with a file replaces the preview and becomes the next tool's input; a cancel keeps it.
    @Test
    public void toolResultsReplacePreviewAndCancelKeepsIt() throws Exception {
        M_Beauty_FaceTuneEditor ed = editor(photo("face.jpg", 300, 400));
        int[] ids = {R.id.layoutBlemish, R.id.layoutBlur, R.id.layoutLips, R.id.layoutEyes, R.id.layoutWhitten};
        // Each code is paired with the button at the same index; every one of them, sent with a
        // file, counts as a changed picture.
        int[] codes = {300, 400, 200, 100, 500};
        for (int i = 0; i < ids.length; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r" + i + ".png");
            // Widths 50+i make each result differ from the last, so sameAs proves the preview was
            // replaced.
            Bitmap b = Bitmap.createBitmap(50 + i, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(ed).receiveResult(open(ed, ids[i]), codes[i], new Intent().setData(Uri.fromFile(f)));
            assertTrue(b.sameAs(preview(ed)));
            // The file just received becomes the input of any tool opened next.
            assertEquals(f.getPath(), open(ed, R.id.layoutBlemish).getStringExtra("imagePath"));
        }
        Bitmap kept = preview(ed);
        shadowOf(ed).receiveResult(open(ed, R.id.layoutBlur), Activity.RESULT_CANCELED, new Intent());
        // assertSame checks that a cancel keeps the very same Bitmap instance and does not decode
        // anything again.
        assertSame(kept, preview(ed));
    }

    // A detector answer of null (a flat picture holds no face) shows the toast and leaves no landmarks.
    @Test
    public void noFaceShowsToast() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flat.png");
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A uniform grey picture, with no structure for detection to find.
        b.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor(f.getPath());
        // The editor still finishes setup and reports the missing face by toast rather than by a
        // crash.
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertTrue(M_Beauty_FaceTuneEditor.faceLandmarks.isEmpty());
    }
}
