/*
 * Helpers the editor tests share to build photos, open activities, drive the main looper and send
 * touches. photo() writes a deterministic picture to the cache folder and editor() opens the face
 * editor on it. editor() and launch() both rely on idle(), because the choreographer is paused and
 * the looper only moves when its clock is advanced. touch() and row() work together: row() yields
 * bitmap coordinates and touch() maps them to view coordinates before dispatching.
 */
package connect.app.candyselfiecamera.beautyeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Photos, launching and touches shared by the editor tests. */
final class EditorTestSupport {

    /** A noisy colour gradient with a dark disc, written as PNG or JPEG. */
    static String photo(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The fixed seed makes every run draw the same noise, so pixel assertions stay repeatable.
        Random r = new Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int n = r.nextInt(60);
                // Every channel stays in range: x/w and y/h are below 1 and n is at most 59, so
                // red peaks at 60+149+29=238, green at 40+139+19=198 and blue at 90+59=149; the
                // top-left pixel with n=0 is rgb(60,40,90).
                b.setPixel(x, y, Color.rgb(60 + 150 * x / w + n / 2, 40 + 140 * y / h + n / 3, 90 + n));
            }
        }
        Paint p = new Paint();
        p.setColor(Color.rgb(70, 40, 30));
        // For a 400x300 photo the disc is centred at (200,150) with radius 50.
        new Canvas(b).drawCircle(w / 2f, h / 2f, h / 6f, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The format follows the file extension; the quality of 95 only matters for JPEG.
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    static void idle() {
        // With the choreographer paused, posted work and frames run only when the looper clock
        // moves, so each call advances it by 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of a 20 ms sleep plus a looper advance, about 12 s of wall time, so
        // background threads can finish and post their results.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test when the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** The editor as the start screen opens it, once face detection has finished. */
    static M_Beauty_FaceTuneEditor editor(String path) throws InterruptedException {
        // Paused frames keep the progress dialog's animation from keeping the looper busy, so
        // waitFor() can advance it in fixed steps.
        ShadowChoreographer.setPaused(true);
        M_Beauty_FaceTuneEditor ed = Robolectric.buildActivity(M_Beauty_FaceTuneEditor.class,
                new Intent().putExtra("imagePath", path)).setup().get();
        // Expects the editor to have shown a dialog during setup; its closing marks the end of
        // face detection.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ed;
    }

    /** Clicks a tool button of the editor and returns the intent it started. */
    static Intent open(Activity ed, int id) {
        ed.findViewById(id).performClick();
        // Returns null when the click started no activity.
        return shadowOf(ed).getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /** Touches the view along the given bitmap points (x0, y0, x1, y1, ...), mapped through its image matrix. */
    static void touch(ImageView v, float... pts) {
        // A copy, because mapPoints rewrites the array in place and the caller's bitmap points
        // must stay unchanged.
        float[] p = pts.clone();
        v.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < p.length; i += 2) {
            // The first point presses and the rest move; event time t+i keeps the events in
            // increasing order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, p[i], p[i + 1], 0));
        }
        // The gesture ends with ACTION_UP at the last mapped point, so pts needs at least one
        // pair.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + p.length, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
    }

    /** A horizontal stroke from x0 to x1 on row y, in bitmap points 10 px apart. */
    static float[] row(int x0, int x1, int y) {
        // row(100, 150, y) gives (50/10+1)=6 points, 12 floats, with x = 100, 110, ... 150.
        float[] p = new float[((x1 - x0) / 10 + 1) * 2];
        for (int i = 0; i < p.length / 2; i++) {
            p[2 * i] = x0 + 10 * i;
            p[2 * i + 1] = y;
        }
        return p;
    }

    static Bitmap resultImage(Activity tool) {
        // Reads the file behind the Uri the tool set as its result data.
        return BitmapFactory.decodeFile(shadowOf(tool).getResultIntent().getData().getPath());
    }

    /** Largest channel difference between two pixels. */
    static int diff(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }
}
