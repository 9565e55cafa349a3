/*
 * Shows a countdown dialog that plays a rewarded ad when the count reaches zero. A Timer ticks
 * every second, starting one second after the dialog shows, and each tick posts a message to
 * mHandler, which updates the label and at zero cancels the timer and shows the ad. Tapping the
 * label shows the ad at once, and tapping no-thanks dismisses the dialog and records that. The
 * dismiss listener stops the timer however the dialog closes.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DialogRewardAds extends BaseDialogView {
    public Timer mTimer;
    public TextView tv_video_starting;
    /**
     * Seconds left; each tick shows the value and then decrements it.
     */
    public int nTimes = 5;


    public DialogRewardAds(Context ctx) {
        super(ctx);
    }

    /**
     * Bound to the looper of the thread that constructs this object, so the Timer thread's ticks
     * update the label there.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Shows 5, 4, 3, 2 and 1 on successive ticks; after the fifth tick nTimes is 0, so the
            // ad starts about five seconds after the dialog appears.
            tv_video_starting.setText(
                    String.format(mCtx.getResources().getString(R.string.video_starting_in), nTimes--));

            if(nTimes <= 0) {
                mTimer.cancel();
                showRewardAds();
            }
        }
    };

    private void showRewardAds(){
        dismiss();
        // The ad is shown only for an Activity context; otherwise the dialog is just dismissed.
        if(mCtx instanceof Activity) {
            GoogleAdsUtils.getInstance().showRewardAds((Activity)mCtx);
        }
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_reward_ads, null);
    }

    @Override
    public void showDialogView() {
        super.showDialogView();

        TextView tv_no_thks = (TextView) mView.findViewById(R.id.tv_no_thks);
        tv_no_thks.setOnClickListener((v)->{
            dismiss();
            SpUtils.setIsRewardAdsFinished();
        });


        tv_video_starting = (TextView) mView.findViewById(R.id.tv_video_starting);
        tv_video_starting.setOnClickListener((v)->{
            showRewardAds();
        });

        // Without a dialog no timer is started, though the click listeners above are already set.
        if (getDlg() == null)
            return;

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1*1000, 1*1000);

        // Cancelling here stops the countdown whichever way the dialog closes, including a tap on
        // no-thanks or on the label.
        getDlg().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mTimer.cancel();
                dialog.dismiss();
            }
        });
    }
}
