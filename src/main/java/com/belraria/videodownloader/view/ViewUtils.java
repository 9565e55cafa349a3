/*
 * Static helpers that open the app's dialogs and external apps from any screen. showRateUs uses
 * download counters in DbViewModel to decide whether the rate dialog appears after a successful
 * download, then records that it did. Most other helpers build a dialog, show it and sometimes
 * return it. openMarket and openFacebook launch other apps with fallbacks, and
 * showCopiedToClipboard shows a tip that closes itself after a delay.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

public class ViewUtils {

    /**
     * Set by showDisclaimer to the most recent disclaimer dialog; nothing else here reads it.
     */
    public static Dialog mDlg;

    /**
     * Returns true only when it actually showed the rate dialog; it never shows once the five-star
     * option was clicked.
     */
    public static boolean showRateUs(Context ctx) {
        if(SpUtils.isFiveStarClicked()) {
            return false;
        }

        int nSuccordDownloads = DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES);
        // Eligible counts are 1, 5, 9, 13 and so on, since (n - 1) % 4 must be 0: n = 5 gives 4 %
        // 4 = 0 and qualifies, while n = 6 does not. n = 0 gives -1 in Java and never qualifies.
        if ((nSuccordDownloads == 1 || (nSuccordDownloads - 1) % 4 == 0) && ctx instanceof MainActivity ) {

            int nShowDownloadSuccessRateTimes = DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SHOW_DOWNLOAD_SUCCESS_RATE_TIMES);

            // Storing the count at 356 makes this comparison fail for the same count later, so
            // each eligible count shows the dialog at most once.
            boolean bShowed = !((Activity) ctx).isFinishing() && nShowDownloadSuccessRateTimes!=nSuccordDownloads  ;

            if (bShowed) {
                new DialogRateUs(ctx).showDialogView();

                DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_HAS_SHOW_RATE_US, DbViewModel.PV_YES);
                DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_SHOW_DOWNLOAD_SUCCESS_RATE_TIMES, String.valueOf(nSuccordDownloads));
                return true;
            } else {
                boolean bUrlVisibile = ((MainActivity) ctx).isUrlFragmentVisibile();


            }
        }

        return false;
    }

    public static void showNewVersion(Context ctx) {
        new DialogNewVersion(ctx).showDialogView();
    }

    /**
     * Returns the shown dialog so the caller can keep and dismiss it.
     */
    public static DialogAds showDialogAds(Context ctx, VideoHistoryModel videoHistoryModel) {
        DialogAds dlgAds = new DialogAds(ctx);
        dlgAds.showDialogView(videoHistoryModel);
        return dlgAds;
    }

    public static DialogLoginWithFreeStory showLoginWithFreeStory(Context ctx, String urlToDownload) {
        DialogLoginWithFreeStory dlgLoginWithFreeStory = new DialogLoginWithFreeStory(ctx);
        dlgLoginWithFreeStory.showDialogView(urlToDownload);
        return dlgLoginWithFreeStory;
    }

    public static void showLoginWithFreeReel(Context ctx, String urlToDownload) {
        DialogFreeReel dlgFreeReel = new DialogFreeReel(ctx);
        dlgFreeReel.showDialogView(urlToDownload);
    }

    public static void showPopupInsLogin(Context ctx, View contentView, boolean forCaption, DialogLoginIns.IOnLoginSuccessCallback callback) {
        DialogLoginIns dialogLoginIns = new DialogLoginIns(ctx);
        dialogLoginIns.showDialogView(contentView, forCaption, callback);
    }

    public static void openMarket(Context ctx, String url) {
        if (Utility.isNullOrEmpty(url))
            return;
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        if (Utility.isNullOrEmpty(id))
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
                    ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ctx.startActivity(intent);
                } catch (Exception e2) {
                }
            }
        }
    }

    public static void showDisclaimer(Context ctx) {
        Dialog dlg = mDlg = new Dialog(ctx, R.style.style_win_dialog_theme);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.dialog_view_disclaimer, null);
        // Neither the back key nor an outside touch closes the disclaimer; only the button does.
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.setCancelable(false);
        mDlg.setContentView(contentView);
        mDlg.show();

        Button btnGotit = contentView.findViewById(R.id.btn_got_it);
        btnGotit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismisses the local dlg rather than mDlg, so each button closes its own dialog
                // even after mDlg has been replaced.
                dlg.dismiss();
            }
        });
    }

    public static void openFacebook(Context ctx) {
        if (Utility.isInstallSomeApp(ctx, "com.facebook.katana")) {
            Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
            try {
                ctx.startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reuses the "no_install_ins" message with "Instagram" replaced by "Facebook".
            String toastMsg = StringUtils.getRsString(ctx, "no_install_ins");
            toastMsg = toastMsg.replace("Instagram", "Facebook");
            Utility.toastMakeError(ctx, toastMsg);
        }
    }

    /**
     * Shows the reward dialog only for non-VIP users who have not finished the rewarded ads and
     * only when a rewarded ad is already loaded.
     */
    public static void showRewardDialog(Activity context){
        if(GlobalSetting.isVip){
            return ;
        }
        if(SpUtils.getIsRewardAdsFinished()){
            return ;
        }
        if(GoogleAdsUtils.getInstance().isLoadedRewardAds()) {
            new DialogRewardAds(context).showDialogView();
        }
    }

    public static void showCopiedToClipboard(Context ctx) {
        DialogCopiedTip dlg = new DialogCopiedTip(ctx);
        dlg.showDialogView();
        // Handler to dismiss the dialog in 3seconds
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // Any exception from dismiss is printed and ignored, so the delayed callback
                    // cannot throw on the looper.
                    dlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(r, 3000);
    }
}
