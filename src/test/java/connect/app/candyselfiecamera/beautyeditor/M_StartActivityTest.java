/*
 * Tests the start screen: promoted app lists loaded from a local promo server, the promo dialog,
 * drawer items, the slider, and picking a photo by gallery or camera before the face editor opens.
 * setUp() writes the two JSON lists and starts the server. It also resets static state that would
 * otherwise leak between tests (privacy link, FileProvider roots, loaded count) before opening the
 * activity. online() triggers loading through a connectivity broadcast and pumps the looper until
 * both lists have arrived; most tests need it first.
 */
package connect.app.candyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.splashexit.activity.M_HotAppsActivityExit;
import connect.app.candyselfiecamera.splashexit.activity.M_SecondSplashActivity;
import connect.app.candyselfiecamera.splashexit.activity.M_WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import loader.AppListLoader;
import promo.PromoServer;
import utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class M_StartActivityTest {
    /**
     * Port 8765 here must match the port the server is started on in setUp().
     */
    private static final String PRIVACY = "http://127.0.0.1:8765/privacy.html";
    private static final String UNSUPPORTED = "Image format not supported..";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PromoServer server;
    private ActivityController<M_StartActivity> controller;
    private M_StartActivity a;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("promo");
        String apps = "";
        // Builds three app entries: Alpha, Beta and Gamma, each with a link of the same base plus
        // its name.
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            apps += (apps.isEmpty() ? "" : ",") + "{\"app_name\":\"" + name + "\",\"app_link\":\"https://example.org/"
                    + name + "\",\"app_icon\":\"\",\"app_description\":\"about " + name + "\"}";
        }
        Files.writeString(new File(data, "splash_list.json").toPath(), "{\"privacy_link\":\"" + PRIVACY + "\",\"data\":[" + apps + "]}");
        // Cutting at the last ",{" drops Gamma, so the exit list holds two apps; that is the "2"
        // that online() waits for.
        Files.writeString(new File(data, "exit_list.json").toPath(), "{\"data\":[" + apps.substring(0, apps.lastIndexOf(",{")) + "]}");
        server = new PromoServer(data, 8765).start();
        // privacyLink is static and survives earlier tests, so it starts each test unset.
        AppConfig.privacyLink = null;
        // FileProvider keeps its roots in a static cache, but each test has its own folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, reached by reflection and emptied so the new
        // folders are read again.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Also static; resetting it makes each test's loading start from zero.
        AppListLoader.loadedCount = 0;
        // Opened as the home screen's create opens it.
        controller = Robolectric.buildActivity(M_StartActivity.class, new Intent().setClassName("connect.app.candyselfiecamera",
                M_StartActivity.class.getName())).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A connectivity broadcast asks for both lists; waits until both arrived. */
    private void online() throws Exception {
        // Remembering the old reference lets the wait require a newly loaded list, not one left
        // from before.
        Object before = a.lstAppList;
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Requires the new splash list with three apps and the slider count of 2 from the exit
        // list.
        await(() -> a.lstAppList != before && a.lstAppList.size() == 3 && "2".equals(text(R.id.tv_countslider)));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of a 10 ms sleep and a full looper drain.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    private ShadowActivity.IntentForResult forResult() {
        // A start for result is also queued as a plain start; next() discards that copy so later
        // next() calls do not see it.
        next();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private void drawerItem(int position) {
        ListView list = a.findViewById(R.id.left_drawer);
        // A fresh row view from the adapter is clicked with the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private int promoDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs that contain the ad title view count as promo dialogs.
            n += d.findViewById(R.id.dialog_ad_title) != null ? 1 : 0;
        }
        return n;
    }

    private File image(String name, Bitmap.CompressFormat format) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 bitmap; the extension of the file name need not match the format.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    private void assertEditorOpenedWith(String path) {
        Intent editor = next();
        assertEquals(M_Beauty_FaceTuneEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("imagePath"));
    }

    @Test
    public void j7_promotedAppsDrawerAndSlider() throws Exception {
        online();
        // The promo dialog must not show within 1400 ms of the lists arriving, yet shows by 1500
        // ms.
        idleFor(1400);
        assertEquals(0, promoDialogs());
        idleFor(100);
        assertEquals(1, promoDialogs());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.dialog_ad_title)).getText().toString();
        // The dialog presents the first app of the splash list.
        assertEquals(a.lstAppList.get(0).getAppName(), shown);
        dialog.findViewById(R.id.dialog_download).performClick();
        // Download opens the app's link and closes the dialog.
        assertEquals("https://example.org/" + shown, next().getDataString());
        assertFalse(dialog.isShowing());

        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        assertEquals(shown, text(R.id.tv_appname));
        drawerItem(0);
        // Drawer item 0 opens the store page of the app's own package.
        assertEquals("market://details?id=connect.app.candyselfiecamera", next().getDataString());
        drawerItem(1);
        // Drawer item 1 starts a chooser; the share intent sits inside it as EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=connect.app.candyselfiecamera", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri banner = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The banner attached to the share is served through the app's FileProvider authority.
        assertEquals("connect.app.candyselfiecamera.provider", banner.getAuthority());

        a.findViewById(R.id.ll_sliderad).performClick();
        assertEquals(M_HotAppsActivityExit.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void j7_galleryAndCameraOpenTheEditor() throws Exception {
        // The gallery answers with a content URI of a photo that another app's provider holds.
        File png = new File(Environment.getExternalStorageDirectory(), "Pictures/face.png");
        png.getParentFile().mkdirs();
        Files.copy(image("face.png", Bitmap.CompressFormat.PNG).toPath(), png.toPath());
        a.findViewById(R.id.gallery).performClick();
        Intent pick = forResult().intent;
        Uri picked = FileProvider.getUriForFile(a, "connect.app.candyselfiecamera.provider", png);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = next();
        String copy = editor.getStringExtra("imagePath");
        assertEquals(M_Beauty_FaceTuneEditor.class.getName(), editor.getComponent().getClassName());
        // A content Uri gives the editor no path, so the screen copies the bytes into its cache
        // folder; the comparison checks an exact copy.
        assertTrue(copy.startsWith(a.getCacheDir().getPath()));
        assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(copy).toPath())));

        // The camera writes its photo to the path it was given; the screen may be recreated meanwhile.
        idleFor(1000);
        a.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult request = forResult();
        // 4222 is the request code the camera button uses; the result below is sent with the same
        // code.
        assertEquals(4222, request.requestCode);
        // Read before recreation: the old instance chose the path.
        String photo = a.outputPath;
        assertTrue(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The recreated activity still has to open the editor with the same path, so the path must
        // survive recreation.
        a = controller.recreate().get();
        // Called directly with null data, as a camera that wrote to EXTRA_OUTPUT answers.
        a.onActivityResult(4222, Activity.RESULT_OK, null);
        assertEditorOpenedWith(photo);
    }

    @Test
    public void j8_policyPageShowsThePrivacyLink() throws Exception {
        online();
        drawerItem(2);
        Intent policy = next();
        assertEquals(M_WebActivity.class.getName(), policy.getComponent().getClassName());
        M_WebActivity page = Robolectric.buildActivity(M_WebActivity.class, policy).setup().get();
        // The page loads the privacy link taken from the splash list.
        assertEquals(PRIVACY, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void rejectsGifsUnreadableFilesAndNullPaths() throws Exception {
        File bad = tmp.newFile("broken.png");
        Files.writeString(bad.toPath(), "not an image");
        // Two GIF names in either case are rejected by extension although their content is PNG;
        // the others hold undecodable text or do not exist.
        String[] paths = {image("anim.gif", Bitmap.CompressFormat.PNG).getPath(), image("photo.GIF", Bitmap.CompressFormat.PNG).getPath(), bad.getPath(), tmp.getRoot() + "/missing.jpg"};
        for (String path : paths) {
            ShadowToast.reset();
            // 3111 is the request code under which the gallery result arrives.
            a.onActivityResult(3111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
            assertEquals(path, UNSUPPORTED, ShadowToast.getTextOfLatestToast());
            // No editor is started for a rejected file.
            assertNull(path, next());
        }
        // A chosen image with a null path gets the same toast.
        a.onImagesChosen(Collections.singletonList(new ChosenImage(null)));
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        a.onActivityResult(3111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("ok.jpg", Bitmap.CompressFormat.JPEG))));
        // A readable JPEG opens the editor with its own path, without a copy.
        assertEditorOpenedWith(tmp.getRoot() + "/ok.jpg");
    }

    @Test
    public void promoDialogOnceAndFeaturedAppWrapsAtEachClose() throws Exception {
        online();
        // A second load and another 1500 ms still leave a single promo dialog.
        idleFor(1500);
        online();
        idleFor(1500);
        assertEquals(1, promoDialogs());

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        String[] featured = new String[4];
        // Each close moves to the next featured app; with three apps the fourth open wraps to the
        // first.
        for (int i = 0; i < 4; i++) {
            drawer.openDrawer(Gravity.START, false);
            featured[i] = text(R.id.tv_appname);
            drawer.closeDrawer(Gravity.START, false);
        }
        assertEquals(a.lstAppList.get(0).getAppName(), featured[0]);
        assertEquals(a.lstAppList.get(1).getAppName(), featured[1]);
        assertEquals(a.lstAppList.get(2).getAppName(), featured[2]);
        assertEquals(featured[0], featured[3]);
        // Tapping the featured app opens it and shows the next one.
        drawer.openDrawer(Gravity.START, false);
        // After four closes the index is 4 mod 3 = 1, so the row shows Beta; tapping opens Beta's
        // link and moves on to Gamma.
        a.findViewById(R.id.ll_applayout).performClick();
        assertEquals(a.lstAppList.get(1).getAppLink(), next().getDataString());
        assertEquals(a.lstAppList.get(2).getAppName(), text(R.id.tv_appname));
    }

    @Test
    public void failedSplashListLeavesHotAppsAndHomeWorking() throws Exception {
        // Another screen is set up and paused so it can be resumed after the failed load.
        ActivityController<M_SecondSplashActivity> home = Robolectric.buildActivity(M_SecondSplashActivity.class).setup().pause();
        // Deleting the file makes the server fail the splash list request while the exit list
        // still loads.
        new File(tmp.getRoot(), "promo/splash_list.json").delete();
        AppConfig.appList = null;
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for exactly one splash request and the two-entry exit list.
        await(() -> server.count("splash_list.json") == 1 && "2".equals(text(R.id.tv_countslider)));
        idleFor(100);
        // The failed load leaves no list rather than an empty one.
        assertNull(a.lstAppList);
        a.findViewById(R.id.ll_sliderad).performClick();
        Robolectric.buildActivity(M_HotAppsActivityExit.class, next()).setup();
        home.resume();
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Passing here means the hot apps screen, resuming the other screen and a second broadcast
        // all ran without an exception after the failure.
        idleFor(100);
    }

    @Test
    public void offlineOrWithoutLinkPolicyShowsToastAndFeaturedRowOpensStore() throws Exception {
        // Without a link the policy item only shows the toast and starts nothing.
        drawerItem(2);
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // No list arrived yet: the featured row is the app's own and opens its store page.
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        a.findViewById(R.id.ll_applayout).performClick();
        // With no list loaded the featured row opens the app's own store page.
        assertEquals("https://play.google.com/store/apps/details?id=connect.app.candyselfiecamera", next().getDataString());

        AppConfig.privacyLink = PRIVACY;
        // Even with a link, no active network still yields the toast.
        shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        drawerItem(2);
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }
}
