/*
 * Tests the shapes screen the face editor's done button opens, and the share screen after it.
 * openShapes() repoints external storage and clears FileProvider's root cache, then writes a flat
 * skin-coloured photo and opens the editor. It follows the done intent into the shapes activity,
 * so each test starts there. Taps and drags go through dispatchTouchEvent at computed coordinates,
 * and idle() advances the paused looper after each step so frames and layout happen. Share is
 * limited to once per second, and the last test checks that timing.
 */
package connect.app.candyselfiecamera.beautyeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.splashexit.activity.M_ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone, tall enough for the square shape screen between the bars
public class ShapesShareTest {
    /**
     * SKIN fills the test photo; GREEN is what the shape colour picker is expected to return when
     * its dialog is confirmed.
     */
    private static final int SKIN = 0xFF9A7B66, GREEN = 0xFF00FF00;
    private M_Beauty_FaceTuneEditor editor;
    private Intent shapesIntent;
    private M_Beauty_ShapesActivity shapes;

    /** A photo, opened in the face editor as the start screen does; the editor's done opens the shapes screen. */
    @Before
    public void openShapes() throws Exception {
        // M_AppUtils' folders were fixed when it first loaded, but Robolectric gives each test new folders and
        // FileProvider keeps the roots it first read: point external storage there and let the roots be read again.
        ShadowEnvironment.setExternalStorageDirectory(new File(M_AppUtils.FOLDER_NAME).getParentFile().toPath());
        // Without clearing, FileProvider would map Uris to the folders of an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bmp = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(SKIN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Paused before setup so the editor's progress dialog does not keep the looper busy.
        ShadowChoreographer.setPaused(true);
        editor = Robolectric.buildActivity(M_Beauty_FaceTuneEditor.class,
                new Intent().putExtra("imagePath", photo.getPath())).setup().get();
        // Done is tapped right away; the shapes screen only needs the editor's image path.
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        shapesIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(M_Beauty_ShapesActivity.class.getName(), shapesIntent.getComponent().getClassName());
        shapes = Robolectric.buildActivity(M_Beauty_ShapesActivity.class, shapesIntent).setup().get();
        idle();
    }

    /** Runs the main looper 50 ms on (the choreographer is paused, so frames and layout need the clock to move). */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal; the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps item i of a horizontal list (64dp items, mdpi) where the user would. */
    private void tapItem(int listId, int i) {
        View list = shapes.findViewById(listId);
        // Item i's centre lies at x = i*64+32, e.g. item 3 at 224, and y = 32 is the middle of a
        // 64 px row; at mdpi 1 dp is 1 px.
        touch(list, MotionEvent.ACTION_DOWN, i * 64 + 32, 32);
        touch(list, MotionEvent.ACTION_UP, i * 64 + 32, 32);
        idle();
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) shapes.findViewById(R.id.previewImage)).getDrawable()).getBitmap();
    }

    private Bitmap shapeBackground() {
        return ((BitmapDrawable) shapes.findViewById(R.id.facetuneshapes_background).getBackground()).getBitmap();
    }

    private void pickGreen() {
        shapes.findViewById(R.id.factune_shapes_color).performClick();
        // Confirming the picker takes its starting colour, which the assertions expect to be
        // GREEN.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps share; returns the share screen's intent, or null when none was started. */
    private Intent share() {
        shapes.findViewById(R.id.facetune_share).performClick();
        return shadowOf(shapes).getNextStartedActivity();
    }

    @Test
    public void j15_effectShapeTintAndShareOfTheShapeScreen() {
        shapes.findViewById(R.id.img_edit).performClick();
        idle();
        tapItem(R.id.hlv_effect, 2);
        int effected = preview().getPixel(150, 200);
        // The flat skin colour must change once effect 2 is applied.
        assertNotEquals(SKIN, effected);

        shapes.findViewById(R.id.img_shapesEdit).performClick();
        idle();
        assertEquals(View.VISIBLE, shapes.findViewById(R.id.facetune_shape_screen).getVisibility());
        tapItem(R.id.hlv_frame, 3);
        // The screen records the resource of the chosen shape, taken from its own shape array by
        // index.
        assertEquals(shapes.facetune_shapes_img[3], shapes.aply_dfrntshape_id);
        pickGreen();
        // The shape bitmap is tinted with the picked colour.
        assertEquals(GREEN, shapeBackground().getPixel(150, 150));

        // One finger drags the photo 100 px to the right over the shape.
        View sandbox = ((android.view.ViewGroup) shapes.findViewById(R.id.facetuneimg_frame)).getChildAt(0);
        // The down at 160 and two moves of 50 px drag the photo 100 px to the right in total.
        touch(sandbox, MotionEvent.ACTION_DOWN, 160, 160);
        touch(sandbox, MotionEvent.ACTION_MOVE, 210, 160);
        touch(sandbox, MotionEvent.ACTION_MOVE, 260, 160);
        touch(sandbox, MotionEvent.ACTION_UP, 260, 160);
        idle();

        Intent next = share();
        assertEquals(M_ShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getData().getPath());
        // The saved file lies directly in M_AppUtils.FOLDER_NAME, whose value ends with a slash.
        assertEquals(M_AppUtils.FOLDER_NAME, saved.getParent() + "/");
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        int w = picture.getWidth();
        // The saved picture is square.
        assertEquals(w, picture.getHeight());
        // 100 px right of centre shows the moved, effected photo, while 60 px left of centre shows
        // the green shape around it.
        assertEquals(effected, picture.getPixel(w / 2 + 100, w / 2));
        assertEquals(GREEN, picture.getPixel(w / 2 - 60, w / 2));
    }

    @Test
    public void j16_shareScreenShowsSharesAndClosesTheChain() throws Exception {
        Intent next = share();
        M_ShareActivity screen = Robolectric.buildActivity(M_ShareActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        // No effect was applied here, so the centre keeps the photo's skin colour.
        assertEquals(SKIN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        screen.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("connect.app.candyselfiecamera.provider", stream.getAuthority());
        // The shared Uri is opened through the content resolver, which checks that the provider
        // serves the same picture.
        Bitmap offered = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(stream));
        assertEquals(shown.getWidth(), offered.getWidth());

        // OK finishes the share screen with RESULT_OK; passing that back closes shapes, then the
        // editor, which finishes with RESULT_OK too.
        screen.findViewById(R.id.share_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(shapes).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(shapes.isFinishing());
        shadowOf(editor).receiveResult(shapesIntent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void firstEffectTapAppliesAndRepeatingItDoesNothing() {
        shapes.findViewById(R.id.img_edit).performClick();
        idle();
        tapItem(R.id.hlv_effect, 0);
        // applyEffects holds the bitmap made by the last effect tap.
        Bitmap first = shapes.applyEffects;
        assertNotEquals(SKIN, preview().getPixel(10, 10));
        tapItem(R.id.hlv_effect, 0);
        // Tapping the same effect again keeps the same bitmap instance instead of recomputing it.
        assertSame(first, shapes.applyEffects);
        tapItem(R.id.hlv_effect, 1);
        assertNotSame(first, shapes.applyEffects);
    }

    @Test
    public void laterShapesKeepThePickedTint() {
        shapes.findViewById(R.id.img_shapesEdit).performClick();
        idle();
        tapItem(R.id.hlv_frame, 1);
        // Before any pick the shape is not green.
        int plain = shapeBackground().getPixel(150, 150);
        assertNotEquals(GREEN, plain);
        pickGreen();
        tapItem(R.id.hlv_frame, 2);
        assertEquals(shapes.facetune_shapes_img[2], shapes.aply_dfrntshape_id);
        // A later shape keeps the colour picked for an earlier one.
        assertEquals(GREEN, shapeBackground().getPixel(150, 150));
    }

    @Test
    public void shareOpensTheShareScreenAtMostOncePerSecond() {
        assertNotNull(share());
        assertNull(share());
        // 1001 ms is just past the one-second window, so the third tap opens the share screen
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertNotNull(share());
    }
}
