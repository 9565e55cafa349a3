package com.belraria.videodownloader.fragment;

import static com.belraria.videodownloader.Device.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belraria.videodownloader.Device;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.service.DownloadJobsTest;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import standin.instagram.InstagramStandIn;

/** Each link job from the link field (or a share into MainActivity) against the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {
    static final String IG = "https://www.instagram.com/";
    Application app;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        InstagramStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
    }

    /** The user has logged in to Instagram, as the login page leaves it. */
    void login() {
        GlobalSetting.COOKIE_INS = "csrftoken=c1; sessionid=s1";
        SpUtils.saveInsCookie(app, GlobalSetting.COOKIE_INS);
    }

    void open(Intent intent) throws Exception {
        main = Device.start(intent);
        await(() -> main.mFragmentDownload.mServiceMessenger != null);
    }

    /** Types the link into the link field and taps download. */
    void check(String url) throws Exception {
        open(new Intent(app, MainActivity.class));
        main.mFragmentUrl.et_url.setText(url);
        main.mFragmentUrl.btn_download.performClick();
    }

    /** The newest history row finishes, and holds exactly these stand-in files in the saved folder. */
    void finished(String... files) throws Exception {
        await(() -> {
            List<VideoHistoryModel> rows = main.mFragmentDownload.mArrayDatas;
            return rows.size() > 0 && rows.get(0).is_download_finished == 1;
        });
        VideoHistoryModel row = DbViewModel.sharedInstance().queryLastestVideoHistory();
        assertEquals(1, row.is_download_finished);
        String[] paths = row.local_file_path.split(",");
        assertEquals(files.length, paths.length);
        for (int i = 0; i < files.length; i++) {
            File file = new File(paths[i]);
            assertEquals(Utility.getSavedDir(), file.getParent());
            assertArrayEquals(files[i], Files.readAllBytes(new File("stubs/data/instagram", files[i]).toPath()), Files.readAllBytes(file.toPath()));
        }
    }

    AlertDialog dialog(int message) throws Exception {
        String text = app.getString(message);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void postVideo() throws Exception {
        check(IG + "p/CvIdeoPost1/?utm_source=ig_web_copy_link");
        finished("video.mp4");
    }

    @Test
    public void photo() throws Exception {
        check(IG + "p/CpHotoPost1/?utm_source=ig_web_copy_link");
        finished("photo.jpg");
    }

    @Test
    public void carouselIntoOneRow() throws Exception {
        check(IG + "p/CcArousel01/?utm_source=ig_web_copy_link");
        finished("car1.jpg", "car2.mp4");
        assertEquals(1, main.mFragmentDownload.mArrayDatas.size());
        VideoHistoryModel row = main.mFragmentDownload.mArrayDatas.get(0);
        String[] paths = row.local_file_path.split(",");
        assertEquals(new File(paths[0]).length() + new File(paths[1]).length(), DbViewModel.sharedInstance().queryLastestVideoHistory().size);

        MultiplyPreviewActivity.navThis(main, row); // its preview pages both files
        MultiplyPreviewActivity preview = Robolectric.buildActivity(MultiplyPreviewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(2, preview.vp_preview.getAdapter().getCount());
        assertTrue(preview.vp_preview.getChildAt(0) instanceof ImageView);
        assertEquals(paths[1], shadowOf((VideoView) preview.vp_preview.getChildAt(1)).getVideoPath());
    }

    /** A supported link copied in another app is analysed when the app comes to the front, and only once. */
    @Test
    public void clipboardLinkOnResume() throws Exception {
        String link = IG + "p/CpHotoPost1/?utm_source=ig_web_copy_link";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", link + "\n"));
        open(new Intent(app, MainActivity.class));
        finished("photo.jpg");
        assertEquals(link, DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_CLIPBOARD_URL));

        // deleted from the history, the same clip is still not analysed again when the app is next opened
        DbViewModel.sharedInstance().delVideoHistory(main.mFragmentDownload.mArrayDatas.get(0).history_id);
        open(new Intent(app, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", main.mFragmentUrl.szChkingUrl);
        assertTrue(main.mFragmentDownload.mArrayDatas.isEmpty());
    }

    /** An upgraded install's Instagram tab hands a tapped post to the analysis through the page's JS bridge. */
    @Test
    public void instagramTabPost() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(SpUtils.KEY_IS_OLD_USER_210828, 1).commit();
        login();
        open(new Intent(app, MainActivity.class));
        WebView web = main.mFragmentIns.webview;
        assertEquals(InsFragment.INS_URL, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("callback");
        Method onClicked = bridge.getClass().getMethod("onClicked", String.class);
        Executors.newSingleThreadExecutor().submit(() -> onClicked.invoke(bridge, IG + "p/CvIdeoPost1/")).get(); // WebView's JavaBridge thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
        finished("video.mp4");
    }

    @Test
    public void reelThroughMediaInfo() throws Exception {
        login();
        check(IG + "reel/CrEelClip01/?utm_source=ig_web_copy_link");
        finished("reel.mp4");
    }

    /** A reel page with no media id (a private account's): after its retries the check ends and its spinner closes. */
    @Test
    public void reelWithoutMediaIdEndsTheCheck() throws Exception {
        login();
        check(IG + "reel/CpRivatePo1/");
        await(() -> app.getString(R.string.analysis_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.mFragmentUrl.mProgressDlg.progressDialog.isShowing());
        assertEquals("", main.mFragmentUrl.szChkingUrl);
    }

    @Test
    public void storyItemOfTheLink() throws Exception {
        login();
        check(IG + "stories/alice.films/3100000000000000002/");
        finished("story2.mp4");
    }

    @Test
    public void highlight() throws Exception {
        login();
        check(IG + "stories/highlights/17900000000000001/");
        finished("hl1.jpg", "hl2.jpg");
    }

    @Test
    public void reelAudio() throws Exception {
        login();
        check(IG + "reels/audio/2100000000000001/");
        finished("reel_audio.m4a");
    }

    @Test
    public void profilePicture() throws Exception {
        login();
        check(IG + "alice.films/");
        finished("alice.jpg");
    }

    @Test
    public void sharedShortLink() throws Exception {
        login();
        // storage allowed at an earlier start: on a first start the analysis can end before the user answers, and the
        // app then drops the download (MainActivity.navDownload)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open(new Intent(Intent.ACTION_SEND).setClass(app, MainActivity.class).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                IG + "s/aGlnaGxpZ2h0OjE3OTAwMDAwMDAwMDAwMDAx?story_media_id=3100000000000000004_5512345678"));
        finished("hl2.jpg");
    }

    @Test
    public void unrecognisedLink() throws Exception {
        check("https://example.com/videos/1");
        await(() -> app.getString(R.string.cant_regonized_urladdr).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void privateAccount() throws Exception {
        login();
        check(IG + "p/CpRivatePo1/");
        dialog(R.string.private_account_tips);
    }

    /** The page route finds Instagram's error page (405) and retries; the retry's media-id route gets HTTP 404. */
    @Test
    public void missingPage() throws Exception {
        login();
        check(IG + "p/NoSuchPost1/");
        AlertDialog timeout = dialog(R.string.connection_timeout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // the check's own timeout was cancelled
        assertSame(timeout, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storyWithoutLoginShowsTheLoginTip() throws Exception {
        check(IG + "stories/alice.films/3100000000000000002/");
        UrlFragment page = main.mFragmentUrl;
        await(() -> page.mDialogFreeStory != null && page.mDialogFreeStory.isShowing());
        assertTrue(main.mFragmentDownload.mArrayDatas.isEmpty());

        // the free viewer's page hands a story file to the WebView's download listener
        WebView viewer = page.mDialogFreeStory.mWebviewFree.webview;
        assertEquals("https://instasaved.net/en/save-stories/alice.films", shadowOf(viewer).getLastLoadedUrl());
        shadowOf(viewer).getDownloadListener().onDownloadStart(DownloadJobsTest.CDN + "story2.mp4", "", "", "video/mp4", 0);
        finished("story2.mp4");

        // and its script hands a story file, a CDN link with its query, to the page's download bridge
        Object bridge = shadowOf(viewer).getJavascriptInterface("navAction");
        Method startDownload = bridge.getClass().getMethod("startDownload", String.class, String.class, String.class);
        startDownload.setAccessible(true); // the bridge is an anonymous class
        String link = DownloadJobsTest.CDN + "story1.jpg?_nc_ht=cdn&oh=1";
        Thread.sleep(1000); // the history orders rows by their start, to the second
        Executors.newSingleThreadExecutor().submit(() -> startDownload.invoke(bridge, link, link, "1")).get(); // WebView's JavaBridge thread
        await(() -> main.mFragmentDownload.mArrayDatas.size() == 2);
        finished("story1.jpg");
    }
}
