/*
 * Builds the "more" popup for one download-history entry and wires each row of its layout to an
 * action. The actions copy the source URL, caption or tags, share the downloaded files through the
 * system chooser, open the source in Instagram or a web view, sync to the gallery, or delete the
 * entry. The entry and a delete callback are fixed in the constructor, and showDialogView hooks up
 * the rows only after calling the base overload with the content view. Most rows dismiss the
 * popup, log an analytics event, then act. copyUrl, share, repost and deleteItem repeat those
 * actions without the popup, and copy-all falls back to a broadcast or a login prompt when no
 * caption is stored.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloader;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.thirdpackage.share2.Share2;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.MediaStoreUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.util.ArrayList;

public class PopupMenuMore extends BasePopupView {

    /**
     * The history entry every action reads; it is public and mutable, so reassigning it changes
     * what later taps act on.
     */
    public VideoHistoryModel mVideoHistoryModel;

    /**
     * The delete row calls onDelete on this without a null check, so it must be non-null whenever
     * that row can be tapped; deleteItem checks it first.
     */
    public IMenuOperatorCallback mMemuOperCallback;

    /**
     * ctx is cast to Activity when sharing and when the popup closes, so those paths need an
     * Activity here.
     */
    public PopupMenuMore(Context ctx, VideoHistoryModel videoHistoryModel, IMenuOperatorCallback callback) {
        super(ctx);
        this.mVideoHistoryModel = videoHistoryModel;
        this.mMemuOperCallback = callback;
    }

    @Override
    public View getView() {
        // Inflated without a parent, so layout_ attributes on the root element are not applied by
        // the inflater.
        return LayoutInflater.from(mCtx).inflate(R.layout.popup_view_menu_more, null);
    }

    public DialogRepost mDialogRepost;

    public DialogRepost getDialogRepost() {
        return mDialogRepost;
    }

    @Override
    public void showDialogView(View contentView) {
        // Calls the base overload with a fully transparent ARGB color before any row is looked up
        // in mView.
        showDialogView(contentView, "#00000000");

        // Tapping the transparent backdrop view closes the popup without any action.
        mView.findViewById(R.id.view_alpha).setOnClickListener(v->{
            dismiss();
        });

        LinearLayout ll_copyurl = (LinearLayout) mView.findViewById(R.id.ll_copyurl);
        ll_copyurl.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "LIST_MORE_COPYURL");
            dismiss();
            // The toast text is the string resource named "toast_copy_url", looked up by name
            // through StringUtils.
            copyText(mVideoHistoryModel.origin_url, StringUtils.getRsString(mCtx, "toast_copy_url"));
        });

        LinearLayout ll_copyall = (LinearLayout) mView.findViewById(R.id.ll_copyall);
        ll_copyall.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "LIST_MORE_COPYALL");
            dismiss();
            // With no stored media_tags, the caption is copied directly only for story URLs, where
            // the header is copied with an empty caption. Any other link goes to
            // needLoginToCopyCation instead.
            if (Utility.isNullOrEmpty(mVideoHistoryModel.media_tags) && !Utility.isStoriesUrl(mVideoHistoryModel.origin_url)) {
                needLoginToCopyCation();
            } else {
                String copyTxt = "", copyTxtTips = "";
                // Copied text looks like "#repost @abc\r\n__\r\nhi" for user_name "abc" and
                // media_tags "hi". A null media_tags copies as "".
                copyTxtTips = String.format("#repost @%s\r\n", mVideoHistoryModel.user_name);
                copyTxtTips += "__\r\n";
                copyTxtTips += Utility.getSafeString(mVideoHistoryModel.media_tags);
                copyTxt = copyTxtTips;
                copyText(copyTxt, StringUtils.getRsString(mCtx, ""));
                // The success toast comes from R.string.caption_copyed and is shown here, not
                // through copyText.
                Utility.toastMakeSuccessLong(mCtx, mCtx.getResources().getString(R.string.caption_copyed));
            }
        });

        LinearLayout ll_copytags = (LinearLayout) mView.findViewById(R.id.ll_copytags);

        // The tags row is hidden when the entry has no tags, though its click listener is still
        // attached below.
        if (Utility.isNullOrEmpty(mVideoHistoryModel.getTags())) {
            ll_copytags.setVisibility(View.GONE);
        }
        ll_copytags.setOnClickListener(v -> {
            dismiss();
            FirebaseUtils.logEvent(mCtx, "LIST_MORE_COPYTAGS");
            copyText(mVideoHistoryModel.getTags(), StringUtils.getRsString(mCtx, "copyed_tags"));
        });

        LinearLayout ll_repost = (LinearLayout) mView.findViewById(R.id.ll_repost);
        ll_repost.setOnClickListener(v -> {
            dismiss();
            FirebaseUtils.logEvent(mCtx, "LIST_MORE_REPOST");
            String copyTxt = "", copyTxtTips = "";
            // Builds the same header-plus-caption text as copy-all. It passes empty toast text so
            // copyText shows no toast; the copied-tip dialog is shown instead after the entry goes
            // to the Instagram repost share.
            copyTxtTips = String.format("#repost @%s\r\n", mVideoHistoryModel.user_name);
            copyTxtTips += "__\r\n";
            copyTxtTips += mVideoHistoryModel.media_tags;
            copyTxt = copyTxtTips;
            copyText(copyTxt, "");
            InstagramRepostShareUtils.showShare(mCtx, mVideoHistoryModel);
            ViewUtils.showCopiedToClipboard(mCtx);
        });

        LinearLayout ll_share = (LinearLayout) mView.findViewById(R.id.ll_share);
        ll_share.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "LIST_MORE_SHARE");
            dismiss();
            // Only entries marked finished (1) can be shared; any other value shows an error
            // toast.
            if (mVideoHistoryModel.is_download_finished == 1) {
                try {
                    // local_file_path may hold several paths joined by commas. For example,
                    // "a.jpg,b.jpg" yields two URIs and a multi-file share, while a single path
                    // yields a single-file share typed by media_type.
                    String []arr = mVideoHistoryModel.local_file_path.split("[,]");
                    final ArrayList<Uri> uris = new ArrayList<>();
                    for (String sPath : arr) {
                        File fileExp = new File(sPath);
                        // Each file becomes a content URI under the "<package>.fileprovider"
                        // authority. A path that provider does not cover throws, and the catch
                        // below swallows it, so nothing is shared.
                        uris.add(FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileprovider", fileExp));
                    }
                    Share2.Builder builder = new Share2.Builder((Activity) mCtx);
                    builder.setTitle(StringUtils.getRsString(mCtx, "app_name"));
                    builder.setContentType("*/*");
                    if (arr.length == 1) {
                        builder.setShareFileUri(uris.get(0));
                        if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(mVideoHistoryModel.media_type)) {
                            builder.setContentType("video/*");
                        } else if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(mVideoHistoryModel.media_type)) {
                            builder.setContentType("image/*");
                        } else {
                            builder.setContentType("*/*");
                        }
                    } else {
                        builder.setShareFileUris(uris);
                    }
                    builder.build().shareBySystem();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_no_download_finished"));
            }
        });

        //        for Instagram
        LinearLayout ll_view_on_ins = (LinearLayout) mView.findViewById(R.id.ll_view_on_ins);
        ll_view_on_ins.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "LIST_MORE_VIEWINS");
            dismiss();
            // If the Instagram app is installed, the source URL is opened inside it, and a failed
            // launch is silently ignored. Otherwise the URL opens in WebActivity.
            if (Utility.isInstallSomeApp(mCtx, "com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.instagram.android");
                intent.setData(Uri.parse(mVideoHistoryModel.origin_url));
                try {
                    mCtx.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                WebActivity.navThis(mCtx, mVideoHistoryModel.origin_url, "instagram");
            }
        });

        LinearLayout ll_sync_gallery = (LinearLayout) mView.findViewById(R.id.ll_sync_gallery);
        ll_sync_gallery.setOnClickListener(v -> {
            dismiss();
            // The entry is passed to MediaStoreUtils with no finished-download check here.
            MediaStoreUtils.syncGalley(mCtx, mVideoHistoryModel, false);
        });

        LinearLayout ll_delete = (LinearLayout) mView.findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "LIST_MORE_DELETE");
            dismiss();
            // An unfinished download is cleared from FileDownloader by its id and path, and its progress
            // notification is cancelled by notify_id.
            if (mVideoHistoryModel.is_download_finished == 0) {
                FileDownloader.getImpl().clear(mVideoHistoryModel.download_id, mVideoHistoryModel.local_file_path);
                NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(mVideoHistoryModel.notify_id);
            }
            // The record is removed from the database, then from the media store. The callback
            // then lets the owner drop the item from its list.
            DbViewModel.sharedInstance().delVideoHistory(mVideoHistoryModel.history_id);
            MediaStoreUtils.deleteFromMediaStore(mCtx, mVideoHistoryModel);
            Utility.toastMakeSuccess(mCtx, StringUtils.getRsString(mCtx, "has_delete"));
            mMemuOperCallback.onDelete(mVideoHistoryModel);
        });

        // Repost and view-on-Instagram are hidden for any source URL not containing
        // "instagram.com".
        if (!Utility.getSafeString(mVideoHistoryModel.origin_url).contains("instagram.com")) {
            ll_repost.setVisibility(View.GONE);
            ll_view_on_ins.setVisibility(View.GONE);
        }

        getDlg().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the activity's background alpha to 1, fully opaque, each time the popup
                // closes.
                setBackgroundAlpha((Activity) mCtx, 1f);
            }
        });
    }

    /**
     * Replaces the primary clip with a plain-text clip that has an empty label; the toast appears
     * only when toastStr is non-empty.
     */
    private void copyText(String text, String toastStr)
    {
        ClipboardManager cm = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", text));
        if (!TextUtils.isEmpty(toastStr))
            Utility.toastMakeSuccess(mCtx, toastStr);
    }

    /**
     * Copies the URL like the popup row, but without dismissing anything.
     */
    public void copyUrl() {
        FirebaseUtils.logEvent(mCtx, "LIST_MORE_COPYURL");
        copyText(mVideoHistoryModel.origin_url, StringUtils.getRsString(mCtx, "toast_copy_url"));
    }

    public void share(){
        FirebaseUtils.logEvent(mCtx, "LIST_MORE_SHARE");
        if (mVideoHistoryModel.is_download_finished == 1) {
            try {
                String[] arr = mVideoHistoryModel.local_file_path.split("[,]");
                final ArrayList<Uri> uris = new ArrayList<>();
                for (String sPath : arr) {
                    File fileExp = new File(sPath);
                    uris.add(FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileprovider", fileExp));
                }
                Share2.Builder builder = new Share2.Builder((Activity) mCtx);
                builder.setTitle(StringUtils.getRsString(mCtx, "app_name"));
                builder.setContentType("*/*");
                if (arr.length == 1) {
                    builder.setShareFileUri(uris.get(0));
                    builder.setContentType("*/*");
                } else {
                    builder.setShareFileUris(uris);
                }
                builder.build().shareBySystem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_no_download_finished"));
        }
    }

    /**
     * Copies the repost caption and opens the repost share like the popup row, but logs no
     * analytics event.
     */
    public void repost() {
        String content = String.format("#repost @%s\r\n", mVideoHistoryModel.user_name);
        content += "__\r\n";
        content += mVideoHistoryModel.media_tags;
        copyText(content, "");
        InstagramRepostShareUtils.showShare(mCtx, mVideoHistoryModel);
        ViewUtils.showCopiedToClipboard(mCtx);
    }

    /**
     * Runs the same delete steps as the popup row, but skips the callback when it is null, so a
     * popup built with a null callback can still use this method.
     */
    public void deleteItem() {
        FirebaseUtils.logEvent(mCtx, "LIST_MORE_DELETE");

//      1# 取消下载
        if (mVideoHistoryModel.is_download_finished == 0) {
            FileDownloader.getImpl().clear(mVideoHistoryModel.download_id, mVideoHistoryModel.local_file_path);
            NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(mVideoHistoryModel.notify_id);
        }
//      2# 删除数据库中记录
        DbViewModel.sharedInstance().delVideoHistory(mVideoHistoryModel.history_id);
//      3# 删除本地文件
        MediaStoreUtils.deleteFromMediaStore(mCtx, mVideoHistoryModel);

        Utility.toastMakeSuccess(mCtx, StringUtils.getRsString(mCtx, "has_delete"));

        if (mMemuOperCallback != null) {
            mMemuOperCallback.onDelete(mVideoHistoryModel);
        }
    }

    /**
     * If an Instagram cookie is stored, broadcasts ACTION_RECHECK_URL_COPY_CAPTION carrying the
     * entry. Otherwise it asks the user to log in, and the login button turns off
     * isShowDownloadFullScreen before opening InsLoginWebActivity with the entry.
     */
    private void needLoginToCopyCation() {
        if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            Intent intent = new Intent();
            intent.putExtra("videoHistory", mVideoHistoryModel);
            intent.setAction("ACTION_RECHECK_URL_COPY_CAPTION");
            mCtx.sendBroadcast(intent);
        } else {
            FirebaseUtils.logEvent(mCtx, "COPYCAPTION_LOGINDLG_SHOW");
            new AlertDialog.Builder(mCtx)
                    .setMessage(R.string.need_login_to_copy_cation)
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FirebaseUtils.logEvent(mCtx, "COPYCAPTION_LOGINDLG_LOGIN");
                            GlobalSetting.isShowDownloadFullScreen = false;
                            InsLoginWebActivity.navThis(mCtx, mVideoHistoryModel, 257);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FirebaseUtils.logEvent(mCtx, "COPYCAPTION_LOGINDLG_CANCEL");
                        }
                    }).show()
                    .getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mCtx.getResources().getColor(R.color.main_color_1));
        }
    }

    /**
     * Lets the popup's owner react after an entry has been deleted.
     */
    public interface IMenuOperatorCallback {
        void onDelete(VideoHistoryModel videoHistoryModel);
    }
}
