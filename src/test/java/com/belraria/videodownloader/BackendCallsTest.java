package com.belraria.videodownloader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belraria.videodownloader.activity.LockScreenActivity;
import com.belraria.videodownloader.activity.article.ArticleActivity;
import com.belraria.videodownloader.activity.article.ArticleDetailActivity;
import com.belraria.videodownloader.service.LockScreenService;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DataViewModel's calls and their screens against the in-process backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
    Context app;
    String pkg;
    /**
     * Reassigned by startServer, so stopBackend stops whichever server started last.
     */
    HttpServer server;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        startServer();
        // reports is static and outlives a test, so it is emptied here; the report counts below
        // rely on starting from zero.
        BackendStandIn.reports.clear();
    }

    void startServer() throws Exception {
        server = BackendStandIn.start(Uri.parse(app.getString(R.string.backend_base_url)).getPort());
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    /** The main screen asks for the latest build: a newer one is prompted, counted, and "update" opens the store. */
    @Test
    public void newVersionPromptOpensTheStore() throws Exception {
        Device.setUp();
        MainActivity main = Device.start(new Intent(app, MainActivity.class));
        // await runs the main looper until MainActivity has set mIsNewVersion from the answer.
        Device.await(() -> main.mIsNewVersion);
        assertEquals(1, SpUtils.getNewVersionTimes());
        Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_update) != null).findFirst().get();
        // Drops the activities started during launch, so the next started activity is the one the
        // update tap opens.
        shadowOf(main).clearNextStartedActivities();
        prompt.findViewById(R.id.tv_update).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=" + pkg, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void failureReportsReachTheBackendOnce() throws Exception {
        // The same URL is reported twice: the first success is saved in td_resolve_fail, so the
        // second call returns before sending anything.
        DataViewModel.sharedInstance().resolveFailUrl("https://www.instagram.com/p/x1/", 1, "2.0.6", "<html></html>");
        DataViewModel.sharedInstance().resolveFailUrl("https://www.instagram.com/p/x1/", 1, "2.0.6", "<html></html>");
        assertTrue(DataViewModel.sharedInstance().failedCookie("MODEL=test"));
        // One resolveFailUrl report and one failedCookie report, in that order.
        assertEquals(2, BackendStandIn.reports.size());
        Map<String, String> report = BackendStandIn.reports.get(0);
        assertEquals("resolveFailUrl", report.get("route"));
        assertEquals("https://www.instagram.com/p/x1/", report.get("url"));
        // Parameters arrive as strings, so the int type 1 reads as "1".
        assertEquals("1", report.get("type"));
        assertEquals("<html></html>", report.get("html"));
        assertEquals("MODEL=test", BackendStandIn.reports.get(1).get("info"));

        // With the backend down nothing is kept as reported, so the next try sends it.
        server.stop(0);
        // With the server stopped, request throws and each call falls back: false, null, and no
        // saved row for x2.
        assertFalse(DataViewModel.sharedInstance().failedCookie("MODEL=test"));
        assertNull(DataViewModel.sharedInstance().checkUpdate());
        DataViewModel.sharedInstance().resolveFailUrl("https://www.instagram.com/p/x2/", 8, "2.0.6", "");
        startServer();
        DataViewModel.sharedInstance().resolveFailUrl("https://www.instagram.com/p/x2/", 8, "2.0.6", "");
        // Index 2 follows the two earlier reports, so x2 was sent only after the restart.
        assertEquals("https://www.instagram.com/p/x2/", BackendStandIn.reports.get(2).get("url"));
    }

    @Test
    public void articleListNewestFirstOpensDetail() throws Exception {
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        // The adapter fills after the backend answers, so the count is read only once it is
        // non-zero.
        Device.await(() -> list.lv_data.getAdapter().getCount() > 0);
        assertEquals(3, list.lv_data.getAdapter().getCount());
        shadowOf(list.lv_data).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Builds the detail screen from the intent that the list started, since Robolectric does
        // not launch it by itself.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        assertEquals("Keep your downloads tidy", detail.tv_title.getText().toString());
        assertTrue(detail.tv_content.getText().toString().startsWith("Every download is listed"));
    }

    @Test
    public void lockScreenShowsTheNextLockedArticleUntilTurnedOff() throws Exception {
        // Page 1, size -1 (all), position type 2; the articles are stored for the lock screen
        // before the service starts.
        DbViewModel.sharedInstance().saveLockArticle(DataViewModel.sharedInstance().queryArticleList(pkg, 1, -1, 2));
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast reaches the service only when the main looper runs, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("a4", ((ArticleModel) shown.getSerializableExtra("article")).article_id);

        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class, shown).setup();
        LockScreenActivity lock = screen.get();
        ScreensTest.assertViewsSet(lock);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Each later trigger shows the next stored article: a4 first, then a5.
        assertEquals("a5", ((ArticleModel) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra("article")).article_id);

        lock.img_set.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_close_lock_screen).performClick();
        assertTrue(lock.isFinishing());
        // Destroying the screen must stop its clock: the text is cleared and 1.5 s pass, so a tick
        // that still ran would refill it.
        screen.pause().stop().destroy(); // its clock stops with it
        lock.tv_time.setText("");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lock.tv_time.getText().toString());
        // Closing from the popup also turns the charging lock-screen setting off, so a later
        // screen-off starts no activity.
        assertFalse(SpUtils.getKeyAllowChargingLockscreen());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
