/*
 * Follows Instagram login and quick download from start to the finished download, with
 * InstagramStandIn started before each test and the device set up fresh. The first test goes from
 * the why-login dialog to InsLoginWebActivity, fakes a finished login page holding a session
 * cookie, and feeds the result back to the main screen. The main screen then downloads the story
 * that was left in the URL field. The tip test checks that the login dialog's page reports its
 * success exactly once. The clipboard test copies a post link while the monitor service runs and
 * opens the notification's intent. The settings test checks that clearing cookies empties both
 * cookie stores.
 */
package com.belraria.videodownloader.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belraria.videodownloader.Device;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.view.DialogLoginInsTip;
import com.belraria.videodownloader.view.DialogWhyLoginIns;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Instagram login through the login page's callback, and quick download from the clipboard monitor. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginClipboardTest {
    /**
     * The Robolectric application, taken after InstagramStandIn is started.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        InstagramStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
    }

    @Test
    public void loginResultRechecksTheStory() throws Exception {
        // Typed into the home field before login, so it is the story downloaded once the login
        // result comes back.
        String story = "https://www.instagram.com/stories/alice.films/";
        MainActivity main = Device.start(new Intent(app, MainActivity.class));
        main.mFragmentUrl.et_url.setText(story);
        new DialogWhyLoginIns(main).showDialogView();
        // The login button starts the login page for a result, and the request code must be 256
        // for the main screen to match the result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(256, started.requestCode);

        // Builds the login page from the same intent the main screen started, so it opens as the
        // app would open it.
        InsLoginWebActivity login = Robolectric.buildActivity(InsLoginWebActivity.class, started.intent).setup().get();
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(login.webview).getLastLoadedUrl());
        // Setting the cookie first and then calling onPageFinished stands for a login that ends on
        // the home page, and on that page the activity finishes.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=s1");
        shadowOf(login.webview).getWebViewClient().onPageFinished(login.webview, "https://www.instagram.com/");
        assertTrue(login.isFinishing());

        // Hands the login page's result code and data to the main screen's result handling, as the
        // system would when the page closes.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The main screen picks up the session cookie and then starts on the story it held.
        assertTrue(GlobalSetting.COOKIE_INS.contains("sessionid=s1"));
        // Analysis and download run in the background, so both steps are polled.
        Device.await(() -> DbViewModel.sharedInstance().hasBeenDownloaded(story));
        Device.await(() -> main.mFragmentDownload.mArrayDatas.get(0).is_download_finished == 1); // FileDownloader outlives the test
    }

    /** Login from the login tip's button: the login dialog's page hands the result to the main screen once. */
    @Test
    public void tipLoginIsHandledOnce() throws Exception {
        MainActivity main = Device.start(new Intent(app, MainActivity.class));
        DialogLoginInsTip tip = new DialogLoginInsTip(main);
        tip.showDialogView(main.getWindow().getDecorView());
        // This login opens in a dialog with its own WebView instead of a separate activity.
        tip.mView.findViewById(R.id.tv_login).performClick();
        WebView login = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=s1");
        shadowOf(login).getWebViewClient().onPageFinished(login, "https://www.instagram.com/");
        // Counts the logged success events under the FirebaseUtils tag: exactly one shows the
        // result was handled once and not again by another listener.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseUtils").stream().filter(l -> l.msg.equals("HOME_BINDINSTAGRAM_SUCCESS")).count());
    }

    @Test
    public void copiedLinkNotificationOpensTheAnalysis() throws Exception {
        String post = "https://www.instagram.com/p/CvIdeoPost1/?utm_source=ig_web_copy_link";
        // Creates and starts the clipboard monitor before the copy, so it sees the clip change.
        Robolectric.setupService(ClipboardMonService.class);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", post));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The monitor posts notification 257 for the copied link, and its content intent is the
        // one a tap would send.
        Intent open = shadowOf(shadowOf(nm).getNotification(257).contentIntent).getSavedIntent();

        // Opening that intent starts the analysis of the copied post and its download.
        MainActivity main = Device.start(open);
        Device.await(() -> DbViewModel.sharedInstance().hasBeenDownloaded(post));
        Device.await(() -> main.mFragmentDownload.mArrayDatas.get(0).is_download_finished == 1); // FileDownloader outlives the test
    }

    @Test
    public void clearCookiesEndsTheLogin() {
        // Sets up a logged-in state in both the global field and the WebView cookie store.
        GlobalSetting.COOKIE_INS = "sessionid=s1";
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=s1");
        // The settings button clears both stores, and the main screen is not needed for that.
        Robolectric.buildActivity(SettingActivity.class).setup().get().ll_clear_cookie.performClick();
        assertEquals("", GlobalSetting.COOKIE_INS);
        assertNull(CookieManager.getInstance().getCookie("https://www.instagram.com/"));
    }
}
