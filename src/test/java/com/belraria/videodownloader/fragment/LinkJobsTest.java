package com.belraria.videodownloader.fragment;

import static com.belraria.videodownloader.Device.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belraria.videodownloader.Device;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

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
    }

    @Test
    public void reelThroughMediaInfo() throws Exception {
        login();
        check(IG + "reel/CrEelClip01/?utm_source=ig_web_copy_link");
        finished("reel.mp4");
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
    }
}
