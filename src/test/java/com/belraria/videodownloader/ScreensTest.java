package com.belraria.videodownloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.belraria.videodownloader.activity.SelfAppActivity;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogExit;
import com.belraria.videodownloader.view.DialogLoginIns;
import com.belraria.videodownloader.view.DialogLoginInsTip;
import com.belraria.videodownloader.view.DialogLoginWithFreeStory;
import com.belraria.videodownloader.view.DialogNewFunc;
import com.belraria.videodownloader.view.DialogRewardAds;
import com.belraria.videodownloader.view.ViewUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import standin.backend.BackendStandIn;

/** The screens no other test opens, each through its own class: every view it looks up is there. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Application app;
    HttpServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendStandIn.start(Uri.parse(app.getString(R.string.backend_base_url)).getPort());
        Device.setUp();
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    /** Each view field the class declares is set (xUtils leaves one null when its view is missing or of another type). */
    static void assertViewsSet(Object screen) throws Exception {
        for (Field f : screen.getClass().getDeclaredFields())
            if (View.class.isAssignableFrom(f.getType()))
                assertNotNull(screen.getClass().getSimpleName() + "." + f.getName(), f.get(screen));
    }

    /** An upgraded install with house ads on: the Instagram tab, the drawer's ads, the app wall, the exit dialog. */
    @Test
    public void instagramTabHouseAdsAppWallAndExit() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(SpUtils.KEY_IS_OLD_USER_210828, 1).commit();
        SpUtils.setIsAllowSelfAds(GlobalSetting.isAllowSelfAds = true); // the menu's hidden switch
        MainActivity main = Device.start(new Intent(app, MainActivity.class));
        assertViewsSet(main.mFragmentIns);
        DialogNewFunc func = new DialogNewFunc(main);
        func.showDialogView();
        func.mView.findViewById(R.id.tv_ok).performClick();
        assertSame(main.mFragmentIns, main.mAdapterMain.getItem(main.vp_pager.getCurrentItem()));

        Device.await(() -> main.mArraySelfType3.size() == 2);
        main.ll_menu.performClick();
        Device.await(() -> main.mMenuView.mArraySelfAdsFragments.get(1).getView() != null);
        main.findViewById(R.id.ll_self_app).performClick();
        SelfAppActivity wall = Device.start(shadowOf(main).getNextStartedActivity());
        assertViewsSet(wall);
        Device.await(() -> wall.lv_data.getAdapter().getCount() == 3);
        assertNotNull(wall.lv_data.getAdapter().getView(0, null, wall.lv_data));

        DialogExit exit = new DialogExit(main);
        exit.showDialogView(main.getWindow().getDecorView(), main.mArraySelfType3);
        assertTrue(exit.isShowing());
    }

    /** Back on the splash screen, while it waits or while its ad counts down, leaves the app: nothing opens later. */
    @Test
    public void backOnSplashOpensNothingLater() throws Exception {
        SpUtils.setAppLuanchTimes(app, 1); // a later start: the splash waits for its ad
        ActivityController<SplashActivity> counting = Robolectric.buildActivity(SplashActivity.class).setup();
        app.sendBroadcast(new Intent("ACTION_GET_EXIT_ADS_SUCCESS"));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<SplashActivity> waiting = Robolectric.buildActivity(SplashActivity.class).setup();
        for (ActivityController<SplashActivity> splash : Arrays.asList(counting, waiting)) {
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
        }
        Thread.sleep(7000); // the countdown's timer ticks in real time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginAndOfferDialogs() throws Exception {
        MainActivity main = Device.start(new Intent(app, MainActivity.class));
        View decor = main.getWindow().getDecorView();
        DialogLoginInsTip tip = new DialogLoginInsTip(main); // as UrlFragment shows them for a story without login
        tip.showDialogView(decor);
        DialogLoginIns login = new DialogLoginIns(main);
        login.showDialogView(decor, false, null);
        DialogLoginWithFreeStory story = ViewUtils.showLoginWithFreeStory(main, "https://www.instagram.com/stories/alice.films/");
        ViewUtils.showDisclaimer(main);
        DialogRewardAds reward = new DialogRewardAds(main);
        reward.showDialogView();
        assertViewsSet(login);
        assertViewsSet(story.mWebviewFree);
        assertViewsSet(reward);
        assertTrue(tip.isShowing() && login.isShowing() && story.isShowing() && ViewUtils.mDlg.isShowing() && reward.isShowing());
        reward.mView.findViewById(R.id.tv_no_thks).performClick(); // its countdown stops (no rewarded ad here)
        shadowOf(Looper.getMainLooper()).idle();
    }
}
