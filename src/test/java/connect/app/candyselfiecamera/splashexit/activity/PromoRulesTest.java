/*
 * Robolectric tests of the rules behind the promo screens. They cover network state and cached
 * lists, the one-time ad-settings request, the network receiver, the rate dialog and permission
 * denial. Each test uses the PromoServer from PromoTestBase, whose served files it can rewrite,
 * and a shadowed connectivity manager it switches offline and online. It launches screens and
 * pumps the main looper while background loads land. Results are read from AppConfig preferences
 * and static fields, the server's request counts, and each screen's list and no-data views.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import connect.app.candyselfiecamera.R;

import java.util.Arrays;

import receiver.ConnectivityReceiver;
import utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the promo screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest extends PromoTestBase {

    @Test
    public void adSettingsAreAskedOnceOnTheFirstOnlineLaunch() throws Exception {
        // Going offline keeps the previous network info so it can be restored later; an offline
        // first launch stores "0" under gm.
        NetworkInfo online = network(null);
        launch(M_FirstSplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("0", AppConfig.getPrefString(context, "gm"));
        network(online);
        for (int launch = 2; launch <= 3; launch++) {
            launch(M_FirstSplashActivity.class, new Intent(Intent.ACTION_MAIN));
            // Copied into an effectively final local because the lambda below cannot capture the
            // loop variable.
            int fetches = launch;
            // Waits until the splash list count equals this launch's number, while ad settings
            // must still have been fetched only once.
            await(() -> server.count("splash_list.json") == fetches && server.count("ad_settings.json") == 1);
        }
        // Gives a duplicate ad-settings request time to reach the server before the count is
        // checked.
        Thread.sleep(300); // time for a wrong second request to arrive
        assertEquals("1", AppConfig.getPrefString(context, "gm"));
        assertEquals(1, server.count("ad_settings.json"));
    }

    @Test
    public void offlineScreensShowTheCachedListOrNoDataUntilTheListArrives() throws Exception {
        NetworkInfo online = network(null);
        // The cached splash list holds one app and the cached exit list holds three, so offline
        // screens can be told apart from fetched ones.
        AppConfig.setPrefString(context, "splash_json", "{\"data\":[" + app("Cached") + "]}");
        AppConfig.setPrefString(context, "exit_json", EXIT);
        M_SecondSplashActivity home = launch(M_SecondSplashActivity.class, new Intent());
        M_MoreAppsActivity more = launch(M_MoreAppsActivity.class, new Intent());
        // Still offline, so the screens must fill from the cache: one item on home and three on
        // more apps.
        connectivityChanged();
        assertEquals(1, items(home.appRecyclerView));
        assertEquals(3, items(more.appListView));
        // With both caches emptied, the next screens have nothing to show offline.
        AppConfig.setPrefString(context, "splash_json", "");
        AppConfig.setPrefString(context, "exit_json", "");
        M_SecondSplashActivity bare = launch(M_SecondSplashActivity.class, new Intent());
        M_ExitActivity exit = launch(M_ExitActivity.class, new Intent());
        M_HotAppsActivityExit hot = launch(M_HotAppsActivityExit.class, new Intent());
        connectivityChanged();
        assertEquals(View.VISIBLE, bare.noDataImage.getVisibility());
        assertEquals(View.GONE, bare.appRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, exit.noDataImage.getVisibility());
        assertEquals(View.VISIBLE, hot.noDataImage.getVisibility());
        // No screen may reach the server while offline.
        assertEquals(0, server.requests().size());
        network(online);
        // Coming online and broadcasting makes the hot-apps and exit screens fetch the exit list
        // and swap the no-data image for their lists.
        connectivityChanged();
        await(() -> items(hot.appListView) == 3 && items(exit.appListView) == 3);
        for (RecyclerView list : new RecyclerView[]{hot.appListView, exit.appListView}) {
            assertEquals(View.VISIBLE, list.getVisibility());
        }
        assertEquals(View.GONE, hot.noDataImage.getVisibility());
        assertEquals(View.GONE, exit.noDataImage.getVisibility());
    }

    @Test
    public void exitKeepsOneNetworkReceiverAcrossPauses() {
        // Pauses and resumes twice; exactly one ConnectivityReceiver must stay registered, so
        // resuming must not stack receivers.
        Robolectric.buildActivity(M_ExitActivity.class).setup().pause().resume().pause().resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof ConnectivityReceiver).count());
    }

    @Test
    public void cacheWithoutDataOrLinksKeepsTheLinksAndShowsNoData() throws Exception {
        network(null);
        AppConfig.acLink = "keep";
        AppConfig.privacyLink = "keep";
        // The cache has an empty ac_link, a new privacy_link and no data. The empty link must not
        // replace "keep", the non-empty one must, and with no data the list gets no adapter.
        AppConfig.setPrefString(context, "splash_json", "{\"ac_link\":\"\",\"privacy_link\":\"http://new\"}");
        M_SecondSplashActivity home = launch(M_SecondSplashActivity.class, new Intent());
        connectivityChanged();
        assertNull(home.appRecyclerView.getAdapter());
        assertEquals(View.VISIBLE, home.noDataImage.getVisibility());
        assertEquals("keep", AppConfig.acLink);
        assertEquals("http://new", AppConfig.privacyLink);
    }

    @Test
    public void rateDialogOffersTheFirstAppNotInstalledAndCloseToggles() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.test.exita";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Marks the first exit app as installed, so the dialog must skip ExitA and offer ExitB.
        shadowOf(context.getPackageManager()).installPackage(installed);
        Dialog dialog = rateDialog();
        assertEquals("ExitB", text(dialog.findViewById(R.id.dialog_ad_title)));
        dialog.findViewById(R.id.download).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=org.test.exitb", next(exit).getDataString());
        // Once the exit list is empty, the dialog's ad section is hidden.
        serve("exit_list.json", "{\"data\":[]}");
        // The stored value flips on each close: true after the first dismiss, false after the
        // second.
        for (boolean stored : new boolean[]{true, false}) {
            dialog = rateDialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.rl_ad).getVisibility());
            dialog.findViewById(R.id.dialog_dismiss).performClick();
            assertEquals(stored, AppConfig.getPrefBoolean(context, "Rate_Dialog"));
        }
    }

    /**
     * Set by rateDialog to the screen that shows the latest dialog, so tests can read what that
     * screen started.
     */
    M_ExitActivity exit;

    /**
     * Launches an exit screen and keeps its list reference, then broadcasts a network change. It
     * waits until appList is a different object; the check is by identity, so refilling the same
     * list would not count. After that it idles 1000 ms for the dialog to appear and returns the
     * newest dialog.
     */
    Dialog rateDialog() throws Exception {
        M_ExitActivity screen = exit = launch(M_ExitActivity.class, new Intent());
        Object before = screen.appList;
        connectivityChanged();
        await(() -> screen.appList != before);
        idleFor(1000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deniedPermissionsShowTheToastAndCloseHome() throws Exception {
        M_SecondSplashActivity home = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Denies every permission that home asked for, with the same request code, then expects
        // the toast and home to finish.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings",
                ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }
}
