/*
 * Drives downloads of CDN files through MainActivity, DownloadFragment and DownloadService, and
 * checks the results on disk, in the database, in notifications and in the history list. main
 * starts the activity and returns only once the fragment holds the service's Messenger, so no
 * download is sent before the fragment is bound. media builds an unsaved model for a CDN file, and
 * data reads the expected bytes from stubs/data/instagram. serviceProtocol talks to
 * DownloadService directly, using Messenger messages and one reply Handler per client. menu is
 * shared with HistoryJobsTest to tap items in the newest row's menu.
 */
package com.belraria.videodownloader.service;

import static com.belraria.videodownloader.Device.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belraria.videodownloader.Device;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.fragment.UrlFragment;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.NotificationModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.instagram.InstagramStandIn;

/** Downloads from the Instagram stand-in through MainActivity, DownloadFragment and DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Base address of every media file; the tests append file names to it, and the other test
     * classes reuse it.
     */
    public static final String CDN = "https://scontent.cdninstagram.com/v/";
    Application app;

    @Before
    public void setUp() throws Exception {
        InstagramStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
    }

    public static MainActivity main() throws Exception {
        MainActivity activity = Device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // mServiceMessenger is the fragment's link to DownloadService; downloads started before it
        // is set would have no service to reach.
        await(() -> activity.mFragmentDownload.mServiceMessenger != null);
        return activity;
    }

    /**
     * title and media_tags share one caption, so no caption fetch is needed; history_id and
     * local_file_path are left for the app to set unless a test sets them.
     */
    static VideoHistoryModel media(String file, String type) {
        VideoHistoryModel m = new VideoHistoryModel();
        m.video_url = CDN + file;
        m.media_type = type;
        m.origin_url = "https://www.instagram.com/p/CvIdeoPost1/";
        m.user_name = "alice.films";
        m.title = m.media_tags = "A short clip #film #clip";
        return m;
    }

    public static byte[] data(String file) throws Exception {
        // Read relative to the working directory the tests run in.
        return Files.readAllBytes(new File("stubs/data/instagram", file).toPath());
    }

    @Test
    public void downloadFinishPreviewAndMenu() throws Exception {
        MainActivity activity = main();
        VideoHistoryModel model = media("video.mp4", VideoHistoryModel.MEDIA_TYPE_MP4);
        activity.navDownload(model);
        // The service updates this same model object, which is why polling its
        // is_download_finished is enough.
        await(() -> model.is_download_finished == 1);

        File file = new File(model.local_file_path);
        assertEquals(Utility.getSavedDir(), file.getParent());
        assertArrayEquals(data("video.mp4"), Files.readAllBytes(file.toPath()));
        // The row read back from the database must also be finished and record the file's byte
        // length as size.
        VideoHistoryModel row = DbViewModel.sharedInstance().arrayVideoHistorys(1).get(0);
        assertEquals(1, row.is_download_finished);
        assertEquals(file.length(), row.size);
        // One finished download adds one to the success counter.
        assertEquals(1, DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES));
        // Once finished, download_percent and has_download_percent must be equal with zero
        // tolerance.
        assertEquals(model.download_percent, model.has_download_percent, 0);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(model.notify_id);
        // The finished notification, found by the model's notify_id, carries a NotificationModel
        // in its content intent that plays this history row's video.
        NotificationModel params = (NotificationModel) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("params");
        assertEquals(NotificationModel.ACTION_PLAY_VIDEO, params.action);
        assertEquals(Notification.GROUP_ALERT_ALL, n.getGroupAlertBehavior()); // with its sound
        assertEquals(model.history_id, ((VideoHistoryModel) params.objParam).history_id);

        DownloadFragment fragment = activity.mFragmentDownload;
        View item = fragment.lv_videos.findViewHolderForAdapterPosition(0).itemView;
        // The size label is compared with the model's own formatted size, so the check follows
        // getMbSizeDesc rather than a fixed string.
        assertEquals(model.getMbSizeDesc(), ((TextView) item.findViewById(R.id.tv_size)).getText().toString());

        // the preview, opened from the row, shows the file and returns 263 when closed
        item.findViewById(R.id.ll_container).performClick();
        // The tap may open the preview after a delay, so the test waits for the start instead of
        // reading it at once.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric only records startActivityForResult, so the recorded intent is used to build
        // the preview activity.
        MultiplyPreviewActivity previewActivity = Robolectric.buildActivity(MultiplyPreviewActivity.class, preview).setup().get();
        VideoView video = (VideoView) previewActivity.vp_preview.getChildAt(0);
        assertEquals(model.local_file_path, shadowOf(video).getVideoPath());
        previewActivity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(previewActivity).getResultCode());
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
        // Delivering the preview's result back to MainActivity moves the pager to its last page.
        assertEquals(activity.mAdapterMain.getCount() - 1, activity.vp_pager.getCurrentItem());
        // Clears the preview start so the share step reads only its own started activity.
        shadowOf(activity).clearNextStartedActivities();

        menu(fragment, R.id.ll_copyurl);
        assertEquals(model.origin_url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        menu(fragment, R.id.ll_share);
        // Share starts a chooser, so the SEND intent is read from the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(file.getName()));
        menu(fragment, R.id.ll_sync_gallery);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.gallery_success)));
        assertEquals(2, Device.Gallery.files.size()); // once when finished, once from the menu
        assertArrayEquals(data("video.mp4"), Files.readAllBytes(Device.Gallery.files.get(1).toPath()));
        menu(fragment, R.id.ll_delete);
        // Delete removes the file, the database row and the list entry together.
        assertFalse(file.exists());
        assertNull(DbViewModel.sharedInstance().queryLastestVideoHistory());
        assertEquals(0, fragment.mArrayDatas.size());
    }

    /** A finished download shows the success dialog with its native ad; the finished notification's tap opens the preview. */
    @Test
    public void finishedDialogAndNotificationTap() throws Exception {
        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, "1"); // the rate-us dialog isn't due at 2
        MainActivity activity = main();
        VideoHistoryModel model = media("video.mp4", VideoHistoryModel.MEDIA_TYPE_MP4);
        activity.navDownload(model);
        DownloadFragment fragment = activity.mFragmentDownload;
        // The success dialog only exists after the finish, so the await checks for null before
        // isShowing.
        await(() -> fragment.mDlgAds != null && fragment.mDlgAds.isShowing());
        assertEquals(model.getTitle(), ((TextView) fragment.mDlgAds.mView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, fragment.mDlgAds.mView.findViewById(R.id.my_template).getVisibility());

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(model.notify_id);
        shadowOf(activity).clearNextStartedActivities();
        // The activity returned for the notification's saved intent is the running MainActivity,
        // so the tap is handled there without creating a new one.
        assertSame(activity, Device.deliver(shadowOf(n.contentIntent).getSavedIntent()));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MultiplyPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the row as a serializable videoHistory extra that points at the
        // downloaded file.
        assertEquals(model.local_file_path, ((VideoHistoryModel) preview.getSerializableExtra("videoHistory")).local_file_path);
    }

    @Test
    public void facebookQualityPickerAndPrivateTip() throws Exception {
        MainActivity activity = main();
        UrlFragment page = activity.mFragmentUrl;
        page.et_url.setText("https://www.facebook.com/watch/?v=1002003004005006");
        page.btn_download.performClick();
        await(() -> page.mDialogDownload != null && page.mDialogDownload.isShowing());
        ListView qualities = page.mDialogDownload.mView.findViewById(R.id.lv_items);
        // This watch link offers two qualities, and the picker lists both of them.
        assertEquals(2, qualities.getAdapter().getCount());
        qualities.getAdapter().getView(1, null, qualities).findViewById(R.id.ll_container).performClick();
        VideoHistoryModel row = activity.mFragmentDownload.mArrayDatas.get(0);
        // Position 1 is the SD entry, and the new row records that quality before its download
        // finishes.
        assertEquals("SD", row.video_quality);
        await(() -> row.is_download_finished == 1);
        assertArrayEquals(data("fb_sd.mp4"), Files.readAllBytes(Paths.get(row.local_file_path)));

        // A second Facebook link, to a page's videos, gets a tip dialog instead of a download.
        String login = "https://www.facebook.com/fieldnotes/videos/1002003004005007/";
        page.et_url.setText(login);
        page.btn_download.performClick();
        await(() -> page.mDialogFbTip != null && page.mDialogFbTip.isShowing());
        shadowOf(activity).clearNextStartedActivities();
        page.mDialogFbTip.mView.findViewById(R.id.tv_browse).performClick();
        // Browse in the tip switches the download type to Facebook and closes the tip.
        assertEquals(SpUtils.DOWNLOAD_TYPE_FACEBOOK, SpUtils.getDownloadType());
        assertFalse(page.mDialogFbTip.isShowing());
        // a new user's Facebook tab is hidden: the page opens in the app's browser
        assertEquals(login, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    /** The Messenger protocol: 2 registers (answered by 22), 263 drops the clients, 259 downloads or resumes. */
    @Test
    public void serviceProtocol() throws Exception {
        // Sound is turned off before binding, so the finished notification at the end is silent.
        SpUtils.setDownloadNotifySound(false);
        // Binds DownloadService with no activity and wraps its binder in a Messenger so raw
        // message codes can be sent.
        Messenger service = new Messenger(Device.service(DownloadService.class).onBind(null));
        List<Message> first = new ArrayList<>(), second = new ArrayList<>();
        register(service, first);
        // The first client's registration reply carries an empty arrayVideos list, because nothing
        // has been downloaded yet.
        assertEquals(0, ((ArrayList<?>) ((Bundle) first.get(0).obj).getSerializable("arrayVideos")).size());
        service.send(Message.obtain(null, Constant.USER_MSG_CLEAR_LIST));
        // Code 263 drops the registered clients, so only this second client gets later messages,
        // and first keeps its single reply.
        register(service, second);

        // missing.mp4 is not on the CDN, so the first attempt fails.
        VideoHistoryModel model = media("missing.mp4", VideoHistoryModel.MEDIA_TYPE_MP4);
        model.history_id = "h1";
        model.local_file_path = Utility.getSavedDir() + "/h1.mp4";
        Bundle data = new Bundle();
        data.putSerializable("model", model);
        service.send(Message.obtain(null, Constant.USER_MSG_DOWNLOAD_VIDEO, data));
        List<Message> third = new ArrayList<>();
        register(service, third);
        // A client registering after the send gets the very object that was sent back in
        // arrayVideos, showing that the service keeps that instance.
        assertSame(model, ((ArrayList<?>) ((Bundle) third.get(0).obj).getSerializable("arrayVideos")).get(0));
        await(() -> !model.is_downloading); // the CDN has no such file
        assertEquals(0, model.is_download_finished);
        // The failed attempt leaves the row unfinished and leaves no file at local_file_path.
        assertFalse(new File(model.local_file_path).exists());

        model.video_url = CDN + "video.mp4"; // a failed row is resumed with 259
        // The same Bundle and model object are sent again.
        service.send(Message.obtain(null, Constant.USER_MSG_DOWNLOAD_VIDEO, data));
        // The second client's last message is the success carrying the model itself.
        await(() -> second.get(second.size() - 1).what == Constant.USER_MSG_DOWNLOAD_SUCCESS);
        assertSame(model, second.get(second.size() - 1).obj);
        assertSame(model, ((Bundle) second.get(1).obj).getSerializable("model"));
        // A list refresh comes just before the success, and the reply at index 1 carried the model
        // in a Bundle.
        assertEquals(Constant.USER_MSG_REFRESH_LIST, second.get(second.size() - 2).what);
        assertEquals(1, first.size());
        // On success download_percent is exactly 1, a fraction rather than a 0 to 100 value.
        assertEquals(1, model.download_percent, 0);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(model.notify_id);
        assertEquals(Notification.GROUP_ALERT_SUMMARY, n.getGroupAlertBehavior()); // silent
    }

    void register(Messenger service, List<Message> received) throws Exception {
        Message msg = Message.obtain(null, Constant.USER_MSG_REG_CLIENT);
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Each message is copied because the framework recycles the original after
                // handleMessage returns.
                received.add(Message.obtain(m));
            }
        });
        service.send(msg);
        // Idling delivers the service's registration reply before register returns, so callers can
        // read received.get(0) at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "more" on the newest history row, then the menu item. */
    public static void menu(DownloadFragment fragment, int id) {
        fragment.lv_videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_more).performClick();
        fragment.mAdapterVideoHistrory.mMenuMore.mView.findViewById(id).performClick();
        // Runs what the tapped item posted to the main looper, such as toasts and started
        // activities, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
