/*
 * Starts the main screen through Device for each job and drives it by its own taps: drawer items,
 * toolbar buttons, the settings switches, the back key and a tapped push. Most tests open the
 * drawer, tap an item through menu() and check the next activity the screen started. The check
 * compares the component and the url and title extras for web pages, and the inner intent for
 * choosers. Shared preferences written by oldUser before start() decide which tabs the pager
 * builds. Static fields in GlobalSetting and the WebView CookieManager hold the login state that
 * logout and the switch tests read back.
 */
package com.belraria.videodownloader;

import static com.belraria.videodownloader.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.belraria.videodownloader.activity.SettingActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.fragment.FacebookFragment;
import com.belraria.videodownloader.fragment.InsFragment;
import com.belraria.videodownloader.fragment.UrlFragment;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen's menu, toolbar, settings, back key and push notifications, each job from what starts it. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * The Robolectric application, taken fresh before each test.
     */
    Application app;
    /**
     * Left null until a test calls start(), so each test can first set preferences that shape the
     * screen.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sets up the device before any test starts an activity.
        Device.setUp();
    }

    void start() {
        main = Device.start(new Intent(app, MainActivity.class));
        // Clears whatever launch work started, so getNextStartedActivity later returns only
        // activities started by the test's taps.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * Writes the install-age flag into the default preferences that SpUtils reads: 1 for an
     * upgraded install, 0 for a new one. commit() writes synchronously, so the value is in place
     * before start() builds the tabs.
     */
    static void oldUser(int old) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(SpUtils.KEY_IS_OLD_USER_210828, old).commit();
    }

    /** The user opens the drawer and taps the item; the activity the app then starts, if any. */
    Intent menu(int id) {
        // Opens the drawer and idles so the slide finishes, then taps the item and idles again
        // before reading. It returns null when the tap starts no activity.
        main.ll_menu.performClick();
        idle();
        main.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A web page opens as WebActivity with its address in the "url" extra and its heading in
     * "title".
     */
    static void assertWeb(Intent intent, String url, String title) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void menuPagesGuideAndSaveFolder() {
        start();
        assertEquals(View.GONE, main.tv_login.getVisibility()); // a fresh install: a new English user, no login in the toolbar
        // The drawer shows the same folder path that Utility.getSavedDir returns.
        assertEquals(Utility.getSavedDir(), ((TextView) main.findViewById(R.id.tv_store_path)).getText().toString());
        assertWeb(menu(R.id.ll_privacy_policy), WebActivity.URL_PRIVACY, app.getString(R.string.menu_privacy_policy));
        // Share opens a chooser: the app name is its title, and the wrapped intent carries the
        // Play store link as text.
        Intent chooser = menu(R.id.ll_share);
        assertEquals(app.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Moves to the last page first, so that the how-to-use item can be seen to bring the pager
        // back to page 0.
        main.vp_pager.setCurrentItem(main.mAdapterMain.getCount() - 1);
        assertEquals(View.GONE, main.mFragmentUrl.ll_how_to_use.getVisibility()); // the home native ad is in its place
        // The item returns the pager to page 0, shows the guide and hides the template that held
        // the ad.
        menu(R.id.ll_how_to_use);
        assertEquals(0, main.vp_pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.mFragmentUrl.ll_how_to_use.getVisibility());
        assertEquals(View.GONE, main.mFragmentUrl.template.getVisibility());
    }

    /** Play & win from the menu, the toolbar and the home banner (no Chrome here: the app's web page); open Instagram. */
    @Test
    public void promoAndInstagramButtons() {
        start();
        UrlFragment home = main.mFragmentUrl;
        // The play & win page opens with an empty title.
        assertWeb(menu(R.id.ll_qureka), UrlFragment.URL_1109, "");
        // The toolbar icon and the home banner's coin image both open the same page as the menu
        // item.
        for (View button : new View[]{main.img_nav_icons, home.img_coins}) {
            button.performClick();
            assertWeb(shadowOf(main).getNextStartedActivity(), UrlFragment.URL_1109, "");
        }
        home.img_close_coins.performClick();
        assertEquals(View.GONE, home.rl_coins_container.getVisibility());

        // With no Instagram package registered, the button shows the not-installed toast and
        // starts nothing.
        main.img_nav_ins.performClick();
        idle();
        assertEquals(app.getString(R.string.no_install_ins), ShadowToast.getTextOfLatestToast());
        // Registers an activity with a MAIN/LAUNCHER filter, so the package manager can now
        // resolve a launch intent for the package and the home button starts it.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        home.btn_open_ins.performClick();
        assertEquals(instagram, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void logoutClearsTheCookieAndShowsTheLoginPage() {
        oldUser(1); // an upgraded install has the Instagram tab
        // The assignment inside the call sets the global cookie and the saved one to the same
        // value.
        SpUtils.saveInsCookie(app, GlobalSetting.COOKIE_INS = "sessionid=s1");
        // The WebView cookie store also holds the session, so the test can check that logout
        // removes it.
        CookieManager.getInstance().setCookie(InsFragment.INS_URL, "sessionid=s1");
        start();
        menu(R.id.ll_logout_ins);
        // The drawer item stays visible until the confirm dialog is accepted.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_logout_ins).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the cookie is cleared in all three places, the Instagram tab reloads
        // the login page and the logout item is hidden.
        assertEquals("", GlobalSetting.COOKIE_INS);
        assertEquals("", SpUtils.getInsCookie(app));
        assertNull(CookieManager.getInstance().getCookie(InsFragment.INS_URL));
        assertEquals(InsFragment.INS_LOGIN_URL, shadowOf(main.mFragmentIns.webview).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.ll_logout_ins).getVisibility());
    }

    @Test
    public void switchDownloaderRebuildsTheTabs() {
        oldUser(1);
        start();
        // Choosing the Facebook downloader stores its type and puts a FacebookFragment at page 1.
        menu(R.id.ll_download_for_fb);
        assertEquals(SpUtils.DOWNLOAD_TYPE_FACEBOOK, SpUtils.getDownloadType());
        assertTrue(main.mAdapterMain.getItem(1) instanceof FacebookFragment);
        // Switching back restores the very mFragmentIns instance at page 1 rather than a new
        // fragment.
        menu(R.id.ll_download_for_ins);
        assertEquals(SpUtils.DOWNLOAD_TYPE_INS_1, SpUtils.getDownloadType());
        assertSame(main.mFragmentIns, main.mAdapterMain.getItem(1));
        oldUser(0); // a new English user gets no browser tab with either downloader
        menu(R.id.ll_download_for_fb);
        // After the flag drops to 0, the rebuilt list holds only the home and download pages.
        assertEquals(List.of(main.mFragmentUrl, main.mFragmentDownload), main.mArrayFragments);
    }

    /** Quick download and notification sound switches, and the privacy policy, in settings opened from the menu. */
    @Test
    public void settingsSwitchesAndPolicy() {
        start();
        // The menu's settings intent is started through Device, which returns the SettingActivity.
        SettingActivity settings = Device.start(menu(R.id.ll_settings));
        // Robolectric lists no running services: the device reports quick download's, started below Android 10
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ClipboardMonService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        // Clears earlier service starts, so the next started service is the one the switch starts.
        shadowOf(app).clearStartedServices();
        // Turning quick download off stores false and stops the clipboard service that the shadow
        // lists as running.
        settings.img_switch.performClick();
        assertFalse(SpUtils.getIsMonClipboard());
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        // Turning it on again stores true and starts the same service.
        settings.img_switch.performClick();
        assertTrue(SpUtils.getIsMonClipboard());
        assertEquals(running.service, shadowOf(app).getNextStartedService().getComponent());

        // The sound switch starts on, so one tap stores false.
        settings.img_switch_notify_sound.performClick();
        assertFalse(SpUtils.getDownloadNotifySound());
        settings.ll_privacy_policy.performClick();
        assertWeb(shadowOf(settings).getNextStartedActivity(), WebActivity.URL_PRIVACY, app.getString(R.string.menu_privacy_policy));
    }

    /** A tapped push starts the launcher's activity with its data; the main screen opens the page. */
    @Test
    public void pushOpensItsPage() throws Exception {
        // A push tap arrives as the package's launch intent, with action "navweb" plus the page's
        // title and url as extras.
        Intent push = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("action", "navweb").putExtra("title", "Tips").putExtra("url", "https://policy.example/tips.html");
        Activity splash = Device.start(push);
        // The splash screen hands over on a timer, so the test waits until it is finishing.
        Device.await(splash::isFinishing);
        // Starts the activity that the splash started, which receives the push extras and opens
        // the page from them.
        main = Device.start(shadowOf(splash).getNextStartedActivity());
        assertWeb(shadowOf(main).getNextStartedActivity(), "https://policy.example/tips.html", "Tips");
    }

    @Test
    public void backKeysEndAtTheExitDialog() throws Exception {
        start();
        // Waits until a native ad has loaded, so the back presses run with an ad present.
        Device.await(() -> GoogleAdsUtils.getInstance().hasUnifiedNativeAds());
        main.vp_pager.setCurrentItem(main.mAdapterMain.getCount() - 1);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press from the last page is consumed and returns the pager to page 0.
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals(0, main.vp_pager.getCurrentItem());
        // A second back press, now on page 0, is also consumed and shows the exit dialog.
        assertTrue(main.dispatchKeyEvent(back));
        assertTrue(main.mDialogExit.isShowing());
        // Exit closes the dialog and finishes the main screen.
        main.mDialogExit.mView.findViewById(R.id.tv_exit).performClick();
        assertFalse(main.mDialogExit.isShowing());
        assertTrue(main.isFinishing());
    }
}
