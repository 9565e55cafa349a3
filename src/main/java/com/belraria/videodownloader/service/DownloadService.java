/*
 * Keeps a list of client Messengers and a map of the rows in progress. A download message starts a
 * row, and its items run one at a time through FileDownloader listeners that either move on to the
 * next item, stop the row or finish it. Each progress step updates the row's single notification,
 * keyed by notify_id, and sends the row to every client. Finishing records the size and the
 * success count, syncs the gallery and replaces the notification with a finished one. A client
 * that registers first gets a snapshot of the active rows.
 */
package com.belraria.videodownloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.utils.MediaStoreUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.NotificationModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Downloads history rows for DownloadFragment, which binds and starts it and speaks to it through
 * Messengers (codes in downloadutility.Constant). It runs in the app's own process, so the model
 * of message 259 is the fragment's own row object: it is updated in place and sent back.
 * Each file of a row (each entry of a several-item row) goes through FileDownloader to its own
 * path in local_file_path, one after another. A failed row keeps its partial file, and message 259
 * resumes it.
 */
public class DownloadService extends Service {
    /**
     * Progress notifications go on this channel, created with low importance by builder.
     */
    private static final String CHANNEL_PROGRESS = "downloading";
    private static final String CHANNEL_FINISHED = "download_finished";

    /**
     * Every Messenger registered with message code USER_MSG_REG_CLIENT; send goes to each of them
     * in order until USER_MSG_CLEAR_LIST empties the list.
     */
    private final ArrayList<Messenger> mClients = new ArrayList<>();
    /** Rows downloading now, by history_id. */
    private final LinkedHashMap<String, VideoHistoryModel> mActive = new LinkedHashMap<>();

    /**
     * Client messages are handled one at a time on the main thread.
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.USER_MSG_CLEAR_LIST) {
                mClients.clear();
            } else if (msg.what == Constant.USER_MSG_REG_CLIENT) {
                // The reply Messenger of the registering client is what later progress and success
                // messages go to.
                mClients.add(msg.replyTo);
                Bundle data = new Bundle();
                // Copies the active rows into a new list, so a client that just bound can show the
                // progress of downloads started before it registered.
                data.putSerializable("arrayVideos", new ArrayList<>(mActive.values()));
                send(Constant.USER_MSG_QUICK_RESTORE_DOWNLOAD_STATUS, data);
            } else if (msg.what == Constant.USER_MSG_DOWNLOAD_VIDEO) {
                // The model travels in a Bundle under "model", the same key sendProgress uses on
                // the way back.
                download((VideoHistoryModel) ((Bundle) msg.obj).getSerializable("model"));
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * A RemoteException from one client is printed and the loop goes on to the next client.
     */
    private void send(int what, Object obj) {
        for (Messenger client : mClients) {
            try {
                client.send(Message.obtain(null, what, obj));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendProgress(VideoHistoryModel model) {
        Bundle data = new Bundle();
        data.putSerializable("model", model);
        send(Constant.USER_MSG_REFRESH_LIST, data);
    }

    /**
     * Returns at once for a row whose history_id is already active, so a repeated request does not
     * start a second download of the same files.
     */
    private void download(VideoHistoryModel model) {
        if (mActive.containsKey(model.history_id)) {
            return;
        }
        // The character class splits on commas, so "a.mp4,b.mp4" gives two paths and a path
        // without a comma gives one. The url array is sized to match.
        String[] paths = model.local_file_path.split("[,]");
        String[] urls = new String[paths.length];
        try {
            // For a several-item row, video_url holds a JSON array and item i's url is read from
            // its i-th object. A malformed array, or one shorter than the path list, throws
            // JSONException and the row is stopped.
            JSONArray items = model.isMulitiplyMedia() ? new JSONArray(model.video_url) : null;
            for (int i = 0; i < urls.length; i++) {
                urls[i] = items != null ? items.getJSONObject(i).getString("url") : model.video_url;
            }
            if (model.notify_id == 0) {
                // A row without a notification id takes the hash of its history_id. That value
                // then keys both its notification and its PendingIntent request code.
                model.notify_id = model.history_id.hashCode();
            }
            model.is_downloading = true;
            // Registered before the first item starts, so that duplicate requests and newly
            // registering clients see the row at once.
            mActive.put(model.history_id, model);
            downloadItem(model, urls, paths, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            stopped(model);
        }
    }

    /** Item i of the row; the next one starts when it completes. */
    private void downloadItem(VideoHistoryModel model, String[] urls, String[] paths, int i) {
        // Each item gets its own listener that captures i, so completion of item i chains to item
        // i + 1 and the last one calls finished.
        BaseDownloadTask task = FileDownloader.getImpl().create(urls[i]).setPath(paths[i]).setListener(new FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Overall fraction is (finished items + fraction of this item) / item count. For
                // example, item 1 of 3 at half its bytes gives (1 + 0.5) / 3 = 0.5. An unknown
                // total counts the current item as 0.
                model.download_percent = model.has_download_percent = (i + (totalBytes > 0 ? (float) soFarBytes / totalBytes : 0)) / paths.length;
                showProgress(model);
                sendProgress(model);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (i + 1 < paths.length) {
                    downloadItem(model, urls, paths, i + 1);
                } else {
                    finished(model, paths);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A pause is handled like an error: the row leaves mActive, so a later download
                // message can resume it.
                stopped(model);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                e.printStackTrace();
                stopped(model);
            }
        });
        // The task id is stored on the row before start, and the row is passed to
        // updateVideoHistory.
        model.download_id = task.getId();
        DbViewModel.sharedInstance().updateVideoHistory(model);
        // Progress starts at the item boundary, for example 1/3 ≈ 0.33 when the second of three
        // items begins.
        model.download_percent = model.has_download_percent = (float) i / paths.length;
        showProgress(model);
        sendProgress(model);
        task.start();
    }

    private void stopped(VideoHistoryModel model) {
        model.is_downloading = false;
        mActive.remove(model.history_id);
        // Removes the ongoing progress notification; the row is then sent to clients with
        // is_downloading false.
        notifications().cancel(model.notify_id);
        sendProgress(model);
    }

    private void finished(VideoHistoryModel model, String[] paths) {
        long size = 0;
        for (String path : paths) {
            // File.length gives 0 for a missing file, so the size is the sum of whatever is on
            // disk.
            size += new File(path).length();
        }
        model.size = size;
        model.is_download_finished = 1;
        model.is_downloading = false;
        model.download_percent = model.has_download_percent = 1;
        mActive.remove(model.history_id);

        DbViewModel db = DbViewModel.sharedInstance();
        db.updateFinishDownload(model.history_id);
        db.updateVideoSize(model.history_id, size);
        // The success counter is read as an int, incremented and written back as a string.
        db.updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, String.valueOf(db.getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES) + 1));
        MediaStoreUtils.syncGalley(this, model, true);

        boolean sound = SpUtils.getDownloadNotifySound();
        // Same notify_id as the progress notification, so this replaces it. Sound is played only
        // when the user setting allows it; otherwise the notification is silent.
        notifications().notify(model.notify_id, builder(model, CHANNEL_FINISHED, NotificationModel.ACTION_PLAY_VIDEO)
                .setContentText(getString(R.string.download_finished))
                .setAutoCancel(true)
                .setDefaults(sound ? Notification.DEFAULT_SOUND : 0)
                .setSilent(!sound)
                .build());

        sendProgress(model);
        // Unlike progress updates, the success message carries the model itself as obj, not
        // wrapped in a Bundle.
        send(Constant.USER_MSG_DOWNLOAD_SUCCESS, model);
    }

    private void showProgress(VideoHistoryModel model) {
        notifications().notify(model.notify_id, builder(model, CHANNEL_PROGRESS, NotificationModel.ACTION_NAV_DOWNLOAD)
                .setContentText(getString(R.string.now_is_downloading))
                .setProgress(100, (int) (model.download_percent * 100), false)
                .setOngoing(true)
                .setSilent(true)
                .build());
    }

    private NotificationManager notifications() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A notification of the row, on a channel made the first time; a tap opens MainActivity with
     * "params", a NotificationModel of the action (ACTION_PLAY_VIDEO with the row).
     */
    private NotificationCompat.Builder builder(VideoHistoryModel model, String channel, String action) {
        boolean progress = CHANNEL_PROGRESS.equals(channel);
        // Channels exist only from Android O on. Each channel is created on its first use and
        // reused afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifications().getNotificationChannel(channel) == null) {
            notifications().createNotificationChannel(new NotificationChannel(channel, getString(progress ? R.string.now_is_downloading : R.string.download_finished),
                    progress ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationModel params = new NotificationModel();
        params.action = action;
        // Only the finished notification carries the row, for the play action; the progress one
        // just navigates to downloads.
        params.objParam = progress ? null : model;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("params", params);
        // FLAG_UPDATE_CURRENT refreshes the extras of the row's existing PendingIntent.
        // FLAG_IMMUTABLE is added from Android M on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(model.getTitle().isEmpty() ? getString(R.string.app_name) : model.getTitle())
                .setContentIntent(PendingIntent.getActivity(this, model.notify_id, intent, flags));
    }
}
