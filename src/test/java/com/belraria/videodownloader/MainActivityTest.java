/*
 * Drives the main screen under Robolectric, and each test starts from a fresh Device setup and a
 * launch through the splash screen. The drawer test taps the menu button and checks that the
 * drawer's first child slides out to its own width and back, while the dimming layer is shown and
 * then hidden. The share test hands a link to the running screen and waits until the download
 * history holds a finished file with the same bytes as the video under stubs. The rating test
 * follows a low rating into a mail feedback and a top rating into the store.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.instagram.InstagramStandIn;

/** The main screen's drawer, a link shared into it and the rating dialogs, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set again before every test to the screen that Device.launch reaches, so no test sees
     * another test's activity.
     */
    MainActivity main;

    @Before
    public void start() throws Exception {
        // Device.setUp has to run before launch, because the launch relies on the state it
        // prepares.
        Device.setUp();
        main = (MainActivity) Device.launch(); // launcher icon, splash, main screen
    }

    /**
     * Moves the main looper one second of simulated time ahead, so posted and delayed work such as
     * the drawer animation finishes before the asserts run. MenuJobsTest imports it as well.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        // The drawer's first child is the sliding menu, and its translationX shows where it
        // stands: its own width when open and 0 when closed.
        View menu = main.drawerlayout.getChildAt(0);
        main.ll_menu.performClick();
        idle();
        assertEquals(menu.getWidth(), menu.getTranslationX(), 0);
        assertEquals(View.VISIBLE, main.ll_container_alpha.getVisibility());
        main.ll_menu.performClick();
        idle();
        assertEquals(0, menu.getTranslationX(), 0);
        assertEquals(View.GONE, main.ll_container_alpha.getVisibility());
        // a second tap while it opens turns it back
        main.ll_menu.performClick();
        main.ll_menu.performClick();
        idle();
        assertEquals(0, menu.getTranslationX(), 0);
    }

    @Test
    public void sharedPostLinkIsAnalysedAndItsVideoSaved() throws Exception {
        InstagramStandIn.start();
        String link = "https://www.instagram.com/p/CvIdeoPost1/?utm_source=ig_web_copy_link";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // assertSame shows that the share reached the screen that was already running and did not
        // create a new instance.
        assertSame(main, Device.deliver(share)); // the running screen, through onNewIntent
        assertEquals(link, main.mFragmentUrl.et_url.getText().toString());
        // Polls until some entry of arrayVideoHistorys(1) reports is_download_finished == 1,
        // because the analysis and the download run off the main thread.
        Device.await(() -> DbViewModel.sharedInstance().arrayVideoHistorys(1).stream().anyMatch(m -> m.is_download_finished == 1));
        // Reads the first history entry, which is the only download this test starts.
        File file = new File(DbViewModel.sharedInstance().arrayVideoHistorys(1).get(0).local_file_path);
        assertEquals(Utility.getSavedDir(), file.getParent());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/instagram/video.mp4").toPath()), Files.readAllBytes(file.toPath()));
    }

    /**
     * Index counts from 0 across the children of ll_rate_container, so 2 is the third star and 4
     * is the fifth. A tap on any star closes the rating dialog.
     */
    static void tapStar(int index) {
        Dialog rate = ShadowDialog.getLatestDialog();
        ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildAt(index).performClick();
        assertFalse(rate.isShowing());
    }

    @Test
    public void lowRatingAsksForFeedbackFiveStarsOpenTheStore() {
        // With a success count of "1" stored, showRateUs is expected to show the dialog and return
        // true.
        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, "1");
        assertTrue(ViewUtils.showRateUs(main));
        tapStar(2);
        // The third star leads to a feedback dialog, which is now the latest dialog.
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("more formats");
        feedback.findViewById(R.id.tv_send).performClick();
        // Send starts a chooser, and the mail intent sits in its EXTRA_INTENT with the typed text
        // as EXTRA_TEXT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("more formats", mail.getStringExtra(Intent.EXTRA_TEXT));

        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, "5");
        assertTrue(ViewUtils.showRateUs(main));
        tapStar(4);
        // The fifth star opens the store page for this package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(SpUtils.isFiveStarClicked());
        // Once the five-star flag is set, showRateUs returns false even with a higher download
        // count.
        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, "9");
        assertFalse(ViewUtils.showRateUs(main));
    }
}
