/*
 * Shared base for the promo tests. Before each test it resets the loaders' static state, writes
 * the splash, exit and ad-settings JSON into a temporary folder, and starts a PromoServer on port
 * 8765 over that folder; the server is stopped after each test. Tests can rewrite a served file
 * mid-test and switch the network on or off. Launch clears starts made while setting up a screen,
 * so next only reports starts the test itself caused. idleFor and await pump the main looper so
 * broadcasts and posted background results reach the screens.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import loader.AppListLoader;
import promo.PromoServer;
import utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the promo server stand-in on the setting's port, serving lists made here. */
public abstract class PromoTestBase {

    /**
     * Four apps with both links for the splash list, and three for the exit list.
     */
    static final String SPLASH = "{\"ac_link\":\"http://a\",\"privacy_link\":\"http://p\",\"data\":["
            + app("One") + "," + app("Two") + "," + app("Three") + "," + app("Four") + "]}";
    static final String EXIT = "{\"data\":[" + app("ExitA") + "," + app("ExitB") + "," + app("ExitC") + "]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    PromoServer server;
    Context context;

    /**
     * Builds one app entry whose link id is the lower-cased name; for example, "ExitB" links to
     * org.test.exitb, with an empty icon.
     */
    static String app(String name) {
        return "{\"app_name\":\"" + name + "\",\"app_link\":\"https://play.google.com/store/apps/details?id=org.test."
                + name.toLowerCase() + "\",\"app_icon\":\"\"}";
    }

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // These are static fields, so they are reset to start each test with an empty list and a
        // zero count.
        AppConfig.appList = new ArrayList<>();
        AppListLoader.loadedCount = 0;
        serve("splash_list.json", SPLASH);
        serve("exit_list.json", EXIT);
        serve("ad_settings.json", "{}");
        // The files are written before the server starts, so the first request finds them.
        server = new PromoServer(folder.getRoot(), 8765).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Overwrites any earlier file of the same name; tests call it mid-test to change what later
     * requests receive.
     */
    void serve(String name, String json) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), json.getBytes("UTF-8"));
    }

    /**
     * Passing null makes the device offline; the old info is returned so the caller can restore
     * it.
     */
    NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return old;
    }

    /** As Android sends when a screen registers its receiver. */
    void connectivityChanged() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main-looper tasks now pending, which delivers the broadcast to the registered
        // receivers.
        idleFor(0);
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds of 20 ms, about 10 seconds, running main-looper tasks each
        // round so results posted from background loads are applied.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(0);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static int items(RecyclerView list) {
        // Returns -1 when no adapter is set, so "never loaded" is distinct from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, and the clear below drops any
        // starts made during that.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    static Intent next(Activity activity) {
        // Takes the next started intent off the queue, so each call returns a later one; null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /** The home screen as the launcher's skip button opens it. */
    M_SecondSplashActivity home() {
        M_FirstSplashActivity first = launch(M_FirstSplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // 6000 ms lets the countdown reach zero so skip is enabled, and home is launched from the
        // intent that skip started.
        idleFor(6000);
        first.skipLayout.performClick();
        return launch(M_SecondSplashActivity.class, next(first));
    }
}
