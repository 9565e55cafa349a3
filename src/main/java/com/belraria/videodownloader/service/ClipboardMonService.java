/*
 * Runs as a sticky service that adds a clipboard listener in onCreate and removes it in onDestroy.
 * On Android 8 and above it first creates its notification channel and goes to the foreground with
 * a fixed notice, which keeps the system from stopping it in the background. onClipChanged records
 * each new link in PN_CLIPBOARD_URL before checking download history, so a link is announced at
 * most once until a different link is copied. Every announcement uses the same notification id, so
 * a newer link replaces the previous notice.
 */
package com.belraria.videodownloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.NotificationModel;

/**
 * Quick download (started below Android 10 while the setting is on): watches the clipboard in the
 * foreground. A supported link that was not the last one seen and was not downloaded posts a
 * notification whose tap opens MainActivity with "params", which MainActivity.onResume analyses.
 */
public class ClipboardMonService extends Service {
    public static final String CHANNEL_ID = "clipboard";
    public ClipboardManager mClipboard;

    /**
     * Held in a field so that onDestroy removes the same listener object onCreate added; a fresh
     * method reference would not match it.
     */
    public ClipboardManager.OnPrimaryClipChangedListener mClipListener = this::onClipChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        // Below Android 8 there are no notification channels, and the service runs without a
        // foreground notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.set_quick_download), NotificationManager.IMPORTANCE_DEFAULT));
            startForeground(Constant.NOTIFY_ID_CLIPMONTION_FOREGROUND_SERVER,
                    newNotification(getString(R.string.set_quick_download)).build());
        }
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(mClipListener);
    }

    private NotificationCompat.Builder newNotification(String szText) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(szText);
    }

    /** The same rules as MainActivity.clipboardMonitor, sharing its last seen link. */
    public void onClipChanged() {
        ClipData clip = mClipboard.getPrimaryClip();
        // Returns when the clip has been cleared or holds no items; getPrimaryClip can return
        // null.
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // Only the first item is read. Its text may be null for a non-text clip, and newlines are
        // removed so that a link copied across lines still matches the URL pattern.
        String szUrl = Utility.getSafeString(clip.getItemAt(0).getText()).replace("\n", "");
        // The text must look like a web URL, belong to a supported site and differ from the last
        // link seen, so copying the same link twice gives one notice.
        if (!Patterns.WEB_URL.matcher(szUrl).matches() || !Utility.isSupportUrl(szUrl)
                || szUrl.equals(DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_CLIPBOARD_URL))) {
            return;
        }
        // The link is stored as seen before the history check, so a link already downloaded is
        // also skipped on the next copy.
        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_CLIPBOARD_URL, szUrl);
        if (DbViewModel.sharedInstance().hasBeenDownloaded(szUrl, false)) {
            return;
        }
        NotificationModel model = new NotificationModel();
        model.objParam = szUrl;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("params", model);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT swaps in the new link's extras under the same request code, so a tap
        // opens MainActivity with the latest link. FLAG_IMMUTABLE is required for pending intents
        // from Android 12.
        PendingIntent pi = PendingIntent.getActivity(this, Constant.NOTIFY_ID_CLIP_DATA, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = newNotification(szUrl).setContentTitle(getString(R.string.clip_link_tap_to_download))
                .setContentIntent(pi).setAutoCancel(true).build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(Constant.NOTIFY_ID_CLIP_DATA, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then adds the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the listener here stops the clipboard manager from calling into the destroyed
        // service.
        mClipboard.removePrimaryClipChangedListener(mClipListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
