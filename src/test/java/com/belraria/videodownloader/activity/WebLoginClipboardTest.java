package com.belraria.videodownloader.activity;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.webkit.CookieManager;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.service.DownloadService;
import com.belraria.videodownloader.utils.GlobalSetting;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Instagram login through the login page's callback, and quick download from the clipboard monitor. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginClipboardTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        InstagramStandIn.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No Chrome here, and Robolectric runs no bound service: the history tab gets a messenger
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    }

    /** Runs the main looper until the condition holds (the stand-in's answers arrive on it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loginResultRechecksTheStory() throws Exception {
        String story = "https://www.instagram.com/stories/alice.films/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mFragmentUrl.et_url.setText(story);
        new DialogWhyLoginIns(main).showDialogView();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(256, started.requestCode);

        InsLoginWebActivity login = Robolectric.buildActivity(InsLoginWebActivity.class, started.intent).setup().get();
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(login.webview).getLastLoadedUrl());
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=s1");
        shadowOf(login.webview).getWebViewClient().onPageFinished(login.webview, "https://www.instagram.com/");
        assertTrue(login.isFinishing());

        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(GlobalSetting.COOKIE_INS.contains("sessionid=s1"));
        waitFor(() -> DbViewModel.sharedInstance().hasBeenDownloaded(story));
    }

    @Test
    public void copiedLinkNotificationOpensTheAnalysis() throws Exception {
        String post = "https://www.instagram.com/p/CvIdeoPost1/?utm_source=ig_web_copy_link";
        Robolectric.setupService(ClipboardMonService.class);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", post));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(257).contentIntent).getSavedIntent();

        Robolectric.buildActivity(MainActivity.class, open).setup();
        waitFor(() -> DbViewModel.sharedInstance().hasBeenDownloaded(post));
    }

    @Test
    public void clearCookiesEndsTheLogin() {
        GlobalSetting.COOKIE_INS = "sessionid=s1";
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=s1");
        Robolectric.buildActivity(SettingActivity.class).setup().get().ll_clear_cookie.performClick();
        assertEquals("", GlobalSetting.COOKIE_INS);
        assertNull(CookieManager.getInstance().getCookie("https://www.instagram.com/"));
    }
}
