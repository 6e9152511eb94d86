/*
 * Robolectric tests that walk the promo screens in the order the app links them: the counting
 * splash, home with its lists and buttons, more apps, hot apps, the exit screen's rate dialog, and
 * thank you. Each test launches a screen, lets connectivity broadcasts and the PromoServer fill
 * its lists, then clicks through. It checks the intent each click starts with the next and screen
 * helpers from PromoTestBase. The j1 to j6 prefixes only label the steps; no test depends on
 * another.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautyeditor.M_StartActivity;

import utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The splash, home, more-apps, hot-apps, exit and thank-you screens, each as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest extends PromoTestBase {

    /**
     * The store URI that the rate actions open for this app.
     */
    static final String STORE = "market://details?id=connect.app.candyselfiecamera";

    @Test
    public void j1_firstSplashCountsDownThenSkipOpensHome() throws Exception {
        // With frames paused, the countdown moves only when idleFor advances the clock.
        ShadowChoreographer.setPaused(true); // animation frames then run only as the clock moves
        M_FirstSplashActivity first = launch(M_FirstSplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("04", text(first.countText));
        idleFor(3100);
        // 3100 ms takes the count from "04" to "01", one step per second; until it reaches zero,
        // skip stays disabled and back does not close the screen.
        assertEquals("01", text(first.countText));
        assertFalse(first.skipLayout.isEnabled());
        first.onBackPressed();
        assertFalse(first.isFinishing());
        idleFor(2000);
        // 5100 ms in all brings the count to "00" and enables skip.
        assertEquals("00", text(first.countText));
        assertTrue(first.skipLayout.isEnabled());
        first.skipLayout.performClick();
        assertEquals(M_SecondSplashActivity.class.getName(), screen(first));
        assertTrue(first.isFinishing());
        await(() -> server.count("ad_settings.json") == 1 && !AppConfig.getPrefString(context, "splash_json").isEmpty());
        // The app name in the query is URL-encoded, so its spaces are sent as %20.
        assertTrue(server.requests().contains("/ad_settings.json?package=connect.app.candyselfiecamera&app=Candy%20Selfie%20Camera"));
        assertEquals(SPLASH, AppConfig.getPrefString(context, "splash_json"));
    }

    @Test
    public void j2_homeShowsListsAndItsButtonsOpenTheirScreens() throws Exception {
        M_SecondSplashActivity home = home();
        connectivityChanged();
        // Home shows the four SPLASH apps once a network broadcast lets it load.
        await(() -> items(home.appRecyclerView) == 4 && text(home.countTextView).equals("3"));
        assertEquals(View.VISIBLE, home.appRecyclerView.getVisibility());
        home.createButton.performClick();
        assertEquals(M_StartActivity.class.getName(), screen(home));
        home.shareButton.performClick();
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("connect.app.candyselfiecamera.provider", image.getAuthority());
        // read() returns -1 on an empty stream, so this proves the shared image has at least one
        // byte.
        assertTrue(context.getContentResolver().openInputStream(image).read() >= 0);
        assertEquals("https://play.google.com/store/apps/details?id=connect.app.candyselfiecamera",
                share.getStringExtra(Intent.EXTRA_TEXT));
        home.rateButton.performClick();
        assertEquals(STORE, next(home).getDataString());
        home.moreButton.performClick();
        assertEquals(M_MoreAppsActivity.class.getName(), screen(home));
        home.onBackPressed();
        // Back from home opens the exit screen instead of closing.
        assertEquals(M_ExitActivity.class.getName(), screen(home));
    }

    @Test
    public void j3_moreAppsShowsTheExitList() throws Exception {
        M_SecondSplashActivity home = home();
        home.moreButton.performClick();
        M_MoreAppsActivity more = launch(M_MoreAppsActivity.class, next(home));
        connectivityChanged();
        await(() -> items(more.appListView) == 3);
        // Position 1 is ExitB in the exit list, and clicking the cell opens its store link.
        View cell = more.appListView.getLayoutManager().findViewByPosition(1);
        assertEquals("ExitB", text(cell.findViewById(R.id.tv_itemname)));
        cell.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=org.test.exitb", next(more).getDataString());
    }

    @Test
    public void j4_hotAppsShowsTheExitListUnderAnEmptyAdCardAndGoesBack() throws Exception {
        M_HotAppsActivityExit hot = launch(M_HotAppsActivityExit.class, new Intent());
        connectivityChanged();
        await(() -> items(hot.appListView) == 3);
        assertEquals(View.GONE, hot.findViewById(R.id.cv_native_ad).getVisibility());
        hot.findViewById(R.id.iv_back).performClick();
        assertTrue(hot.isFinishing());
    }

    @Test
    public void j5_exitAsksToRateThenBackOpensThankYouOnAClearedTask() throws Exception {
        M_SecondSplashActivity home = home();
        home.onBackPressed();
        M_ExitActivity exit = launch(M_ExitActivity.class, next(home));
        connectivityChanged();
        // The rate dialog appears 1000 ms after the list loads; with nothing installed it offers
        // ExitA.
        await(() -> exit.appList.size() == 3);
        idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ExitA", text(dialog.findViewById(R.id.dialog_ad_title)));
        exit.onBackPressed();
        // Back while the rate dialog is showing starts nothing.
        assertNull(next(exit));
        dialog.findViewById(R.id.dialog_download).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(STORE, next(exit).getDataString());
        // Rating closes the dialog, opens the store and stores Rate_Dialog as true, so the next
        // back goes on to thank you.
        assertTrue(AppConfig.getPrefBoolean(exit, "Rate_Dialog"));
        exit.onBackPressed();
        Intent thanks = next(exit);
        assertEquals(M_ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        // The flags must be exactly these two, so the thank-you screen starts a fresh task with
        // the earlier screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, thanks.getFlags());
    }

    @Test
    public void j6_thankYouShows() throws Exception {
        M_ExitActivity exit = launch(M_ExitActivity.class, new Intent());
        // No network broadcast is sent here, but the dialog still shows after 1000 ms; dismissing
        // it lets back reach thank you.
        idleFor(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dismiss).performClick();
        exit.onBackPressed();
        M_ThankYouActivity thanks = launch(M_ThankYouActivity.class, next(exit));
        assertTrue(thanks.findViewById(R.id.tv_thankyou).isShown());
    }
}
