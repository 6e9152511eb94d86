/*
 * Starts a local promo server that serves files from stubs/promo/data, then launches whatever
 * activity the package's launcher intent names. It runs the main looper until idle and checks the
 * first splash state, then saves a screenshot. The server is stopped in finally, so a failed
 * assertion doesn't leave it running.
 */
package connect.app.candyselfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import promo.PromoServer;

/**
 * Starts the app as Android does: the launcher intent of the package, with the promo server
 * stand-in serving its sample data. Writes what the screen shows to target/first_splash.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheCountdownWithSkipDisabled() throws Exception {
        PromoServer server = new PromoServer(new File("stubs/promo/data"), 8765).start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher activity is looked up at run time, so the test follows whatever the
            // manifest names.
            Class<? extends Activity> screen =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate and resume, then makes the window visible, so
            // views are laid out for the checks and the screenshot.
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            // Runs the main-thread messages queued so far.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("04", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
            assertFalse(activity.findViewById(R.id.fl_skip).isEnabled());

            View root = activity.getWindow().getDecorView();
            // Sized from the laid-out decor view; a zero width or height would make createBitmap
            // throw.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The target folder must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/first_splash.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
