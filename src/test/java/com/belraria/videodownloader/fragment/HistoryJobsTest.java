/*
 * Tests the download history list against rows written straight into the database before
 * MainActivity opens, as if an earlier run had left them. stored builds and saves each row, and
 * open starts the activity and waits until the first row is bound. Each test then drives that
 * list: loading a second page past 50 rows, tapping an unfinished row to download it again,
 * tapping a finished row whose file is absent, and using the row menu's caption, hashtag, view and
 * repost items. open and the menu taps come from DownloadJobsTest, so both classes start the app
 * the same way.
 */
package com.belraria.videodownloader.fragment;

import static com.belraria.videodownloader.Device.await;
import static com.belraria.videodownloader.service.DownloadJobsTest.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.belraria.videodownloader.Device;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.service.DownloadJobsTest;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.instagram.InstagramStandIn;

/** The history list's jobs on rows an earlier session left in the app's store: paging, resuming, the row menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    /**
     * Every stored row points back to this post, and the view-on-Instagram step expects it as the
     * web page's url extra.
     */
    static final String POST = "https://www.instagram.com/p/CvIdeoPost1/";
    Application app;
    MainActivity main;
    DownloadFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Started ahead of each test because the resume and caption tests request the post and its
        // video over the network.
        InstagramStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
    }

    /** Row i of the stand-in's video post, stored without a caption, as the download service stores rows. */
    static VideoHistoryModel stored(int i, int finished) {
        // Saves the row straight through DbViewModel and returns the same object, so a test can
        // change a field and save again, as the caption-failure test does with origin_url.
        VideoHistoryModel m = new VideoHistoryModel();
        m.history_id = "h" + i;
        // The seconds field carries i, so among stored(0) to stored(50) row h50 has the latest
        // create_time and, with the list ordered newest first, shows at position 0; i must stay
        // below 60 to give a valid time.
        m.create_time = String.format("2024-01-01 00:00:%02d", i);
        m.origin_url = POST;
        m.user_name = "alice.films";
        m.video_url = DownloadJobsTest.CDN + "video.mp4";
        m.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
        m.time = 2;
        // The file name follows the history id, so row 1 saves to h1.mp4 in the saved folder,
        // which the repost step checks at the end of the shared stream.
        m.local_file_path = Utility.getSavedDir() + "/h" + i + ".mp4";
        // 1 marks a finished download; 0 marks an interrupted one, which the list offers to
        // download again.
        m.is_download_finished = finished;
        DbViewModel.sharedInstance().updateVideoHistory(m);
        return m;
    }

    void open() throws Exception {
        main = DownloadJobsTest.main();
        fragment = main.mFragmentDownload;
        // The tests read and click row 0's views right after open, so it waits until the
        // RecyclerView has bound that position.
        await(() -> fragment.lv_videos.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void pagesOf50LoadMore() throws Exception {
        // Stores 51 rows, h0 to h50, which is one more than the 50 the first page holds.
        for (int i = 0; i <= 50; i++) {
            stored(i, 1);
        }
        open();
        // The first page holds h50 down to h1, leaving h0 for the next page.
        assertEquals(50, fragment.mArrayDatas.size());
        assertEquals("h50", fragment.mArrayDatas.get(0).history_id);
        fragment.refreshLayout.autoLoadMore(); // the list pulled up past its end
        // Loading more appends the one remaining row, so the list reaches 51 with the oldest row,
        // h0, last.
        await(() -> fragment.mArrayDatas.size() == 51);
        assertEquals("h0", fragment.mArrayDatas.get(50).history_id);
        assertEquals(51, fragment.lv_videos.getAdapter().getItemCount());
    }

    @Test
    public void interruptedDownloadResumesOnTap() throws Exception {
        // A row stored with finished set to 0 shows the redownload icon, and tapping it downloads
        // again instead of opening a preview.
        stored(1, 0);
        open();
        View item = fragment.lv_videos.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.img_redownload).getVisibility());
        item.findViewById(R.id.ll_container).performClick();
        // The await polls the list's own row object, which the download marks finished.
        VideoHistoryModel row = fragment.mArrayDatas.get(0);
        await(() -> row.is_download_finished == 1);
        // The finish must also reach the database, and the saved file must hold exactly the bytes
        // of video.mp4.
        assertEquals(1, DbViewModel.sharedInstance().queryLastestVideoHistory().is_download_finished);
        assertArrayEquals(DownloadJobsTest.data("video.mp4"), Files.readAllBytes(Paths.get(row.local_file_path)));
    }

    /** The preview's error path: a finished row whose file was deleted outside the app says so and opens no preview. */
    @Test
    public void deletedFileOpensNoPreview() throws Exception {
        // The row is marked finished, but nothing is ever written to h1.mp4, which is what makes
        // the preview fail.
        stored(1, 1);
        open();
        fragment.lv_videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the interstitial's delay
        assertEquals(app.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        // The preview would be started for a result, so no such start means no preview opened.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** The caption's fetch fails (the post is gone): its spinner closes and says so. */
    @Test
    public void captionFetchFailureEndsItsSpinner() throws Exception {
        // The same logged-in cookie as the successful caption test, so only the post address
        // differs between the two runs.
        GlobalSetting.COOKIE_INS = "csrftoken=c1; sessionid=s1";
        VideoHistoryModel row = stored(1, 1);
        row.origin_url = "https://www.instagram.com/p/NoSuchPost1/";
        // The changed origin_url is saved again so the list loads the missing post's address from
        // the database.
        DbViewModel.sharedInstance().updateVideoHistory(row);
        open();
        menu(fragment, R.id.ll_copyall);
        // The spinner is checked right after the tap, before the fetch can fail, and checked again
        // after the failure toast.
        assertTrue(main.mProgressDlg.progressDialog.isShowing());
        await(() -> app.getString(R.string.analysis_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.mProgressDlg.progressDialog.isShowing());
    }

    static String text(ClipboardManager clip) {
        // Returns null when there is no clip and otherwise the first item's text as a String, so
        // awaits can compare it with equals.
        return clip.hasPrimaryClip() ? String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()) : null;
    }

    /** Copy caption (fetched again when none is stored), copy hashtags, view on Instagram, repost to Instagram. */
    @Test
    public void rowMenuCaptionTagsViewRepost() throws Exception {
        GlobalSetting.COOKIE_INS = "csrftoken=c1; sessionid=s1"; // logged in to Instagram
        stored(1, 1);
        open();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied caption is the repost line with the user name, a separator line and the
        // stored caption, joined with CRLF.
        String caption = "#repost @alice.films\r\n__\r\nA short clip #film #clip";

        menu(fragment, R.id.ll_copyall);
        // With no caption stored, the hashtag item is hidden, and copying the caption first
        // fetches it, then stores it as media_tags and uses it as the row's title.
        assertEquals(View.GONE, fragment.mAdapterVideoHistrory.mMenuMore.mView.findViewById(R.id.ll_copytags).getVisibility());
        await(() -> caption.equals(text(clip)));
        assertEquals("A short clip #film #clip", DbViewModel.sharedInstance().queryLastestVideoHistory().media_tags);
        assertEquals("A short clip #film #clip", fragment.mArrayDatas.get(0).getTitle());

        // Copy hashtags takes only the #words of the stored caption, here "#film #clip".
        menu(fragment, R.id.ll_copytags);
        assertEquals("#film #clip", text(clip));
        assertEquals(app.getString(R.string.copyed_tags), ShadowToast.getTextOfLatestToast());
        menu(fragment, R.id.ll_copyall); // the caption is stored now
        assertEquals(caption, text(clip));
        assertEquals(app.getString(R.string.caption_copyed), ShadowToast.getTextOfLatestToast());

        // Clears earlier starts so the next started activity read is the web page.
        shadowOf(main).clearNextStartedActivities();
        menu(fragment, R.id.ll_view_on_ins); // without the Instagram app, in the app's web page
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(POST, web.getStringExtra("url"));

        clip.setPrimaryClip(ClipData.newPlainText("", "")); // the user copies something else
        menu(fragment, R.id.ll_repost);
        // Repost copies the caption again even though Instagram isn't installed, and then only
        // shows a toast.
        assertEquals(caption, text(clip));
        assertEquals(app.getString(R.string.no_install_ins), ShadowToast.getTextOfLatestToast());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // With a package named com.instagram.android in the shadow package manager, the second
        // repost sends the file to that app.
        shadowOf(app.getPackageManager()).installPackage(instagram);
        menu(fragment, R.id.ll_repost);
        // Repost starts a chooser, so the SEND intent is read from the chooser's EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("video/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/h1.mp4"));
        Dialog copiedTip = ShadowDialog.getLatestDialog();
        assertTrue(copiedTip.isShowing());
        // The tip shown after repost closes by itself within three seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(copiedTip.isShowing());
    }
}
