package com.belraria.videodownloader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import standin.backend.BackendStandIn;
import standin.instagram.InstagramStandIn;

/**
 * Not a test (no Test suffix; RunApp runs it): the host's part of starting the app under Robolectric. With the
 * stand-in servers running, it launches the app from the launcher as a fresh install, prints what the screen shows
 * and writes screenshots to target/, opens the drawer from the menu button, and, given a link (system property
 * "link"), shares it into the app as another app does, lets its analysis and download run, shows the link page and
 * then the history tab. Before each tap the user closes the dialogs in front with the back key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private int toasts;

    @Test
    public void run() throws Exception {
        InstagramStandIn.start();
        try {
            BackendStandIn.start(BackendStandIn.PORT);
        } catch (BindException e) {
            System.out.println("backend stand-in: port " + BackendStandIn.PORT + " is taken, assuming it is already serving");
        }
        Device.setUp();
        MainActivity main = (MainActivity) Device.launch();
        settle();
        show(main, "app");
        back();
        main.ll_menu.performClick();
        settle();
        show(main, "app-drawer");
        main.ll_menu.performClick();
        settle();

        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            System.out.println("== sharing " + link + " into the app (ACTION_SEND text/plain)");
            Device.deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
            System.out.println("link field: " + main.mFragmentUrl.et_url.getText() + "; checking: " + main.mFragmentUrl.szChkingUrl);
            try {
                // the link check has ended (or never started: a toast tells why) and each download it queued has finished
                Device.await(() -> main.mFragmentUrl.szChkingUrl.isEmpty() && DbViewModel.sharedInstance().arrayVideoHistorys(1).stream().allMatch(m -> m.is_download_finished == 1));
            } catch (AssertionError e) {
                System.out.println("the link check or its download is still running after 20 s");
            }
            for (VideoHistoryModel m : DbViewModel.sharedInstance().arrayVideoHistorys(1)) {
                System.out.println("history: " + m.local_file_path + " (" + new File(m.local_file_path).length() + " bytes, finished " + m.is_download_finished + ")");
            }
            settle();
            show(main, "app-link");
            int history = main.mArrayFragments.indexOf(main.mFragmentDownload);
            back();
            tap(main.getWindow().getDecorView(), main.mFragmentDownload.getTitle()); // the history tab's title
            Device.await(() -> main.vp_pager.getCurrentItem() == history);
            settle();
            show(main, "app-history");
        }
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        Device.await(() -> System.currentTimeMillis() > end);
    }

    /** Writes a screenshot of the window, then prints its texts, the dialogs shown over it and the latest toast. */
    private void show(MainActivity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        File out = new File("target/" + name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // also ends the pager's scroll, which moves on as it draws
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("== screen " + main.getClass().getSimpleName() + " (" + out + ")");
        print(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog over it");
                print(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Before the next tap, the user closes the dialogs in front with the back key. */
    private static void back() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.onBackPressed();
            }
        }
    }

    private static boolean visible(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static void print(View v) {
        if (!visible(v)) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (!TextUtils.isEmpty(t.getText())) {
                System.out.println("  " + t.getText());
            } else if (!TextUtils.isEmpty(t.getHint())) {
                System.out.println("  [" + t.getHint() + "]");
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The user taps the visible view whose text begins with this one. */
    private static boolean tap(View v, String text) {
        if (visible(v) && v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
