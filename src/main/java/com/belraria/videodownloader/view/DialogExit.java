/*
 * Shows the exit confirmation popup. It reuses BasePopupView's bottom popup, then fills two
 * house-ad slots from the given list, a native ad template when GoogleAdsUtils has one, and an
 * exit button. Firebase events record which variant was shown and which slot was tapped. Tapping
 * exit dismisses the popup and finishes the host activity.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;

import java.util.ArrayList;

public class DialogExit extends BasePopupView {
    public ArrayList<SelfAdsInfoModel> mArraySelfAdsInfos;
    /**
     * Static, so the rotation position carries over between dialog instances; each show with two
     * or more entries advances it by one.
     */
    public static int nAdsIndex = 0;

    public DialogExit(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_exit, null);
    }

    /**
     * mArraySelfAdsInfos is set before the base call, and the list must not be null, since its
     * size is read below.
     */
    public void showDialogView(View parent, ArrayList<SelfAdsInfoModel> arraySelfAdsInfos) {
        mArraySelfAdsInfos = arraySelfAdsInfos;
        super.showDialogView(parent);
        if (null == mView) {
            return;
        }
        LinearLayout llDownloadContainer = (LinearLayout) mView.findViewById(R.id.ll_download_container);
        final int nSize = mArraySelfAdsInfos.size();
        // Both slots need at least two entries. With fewer, only the no-house-ads event is logged,
        // and the slots are neither filled nor made visible here.
        if (nSize >= 2) {
            FirebaseUtils.logEvent(mCtx, "EXITDLG_WITHHOUSEADS_DISPLAY");
            llDownloadContainer.setVisibility(View.VISIBLE);
            // The slots take consecutive entries starting at nAdsIndex. With 3 entries, successive
            // shows give the pairs (0,1), (1,2) and (2,0), because the index grows by one per show
            // and wraps by modulo.
            SelfAdsInfoModel selfAdsInfo1 = mArraySelfAdsInfos.get(nAdsIndex % nSize);
            LinearLayout llDownload1 = (LinearLayout) mView.findViewById(R.id.ll_download_1);
            llDownload1.setOnClickListener(v -> {
                FirebaseUtils.logEvent(mCtx, "EXITDLG_APP1_CLICK");
                ViewUtils.openMarket(mCtx, selfAdsInfo1.nav_url);
            });
            ImageView imgThumb = (ImageView) mView.findViewById(R.id.img_thumb);
            ImageLoadingUtils.loadingImage(imgThumb, selfAdsInfo1.icon_url);
            TextView tvName = (TextView) mView.findViewById(R.id.tv_name);
            tvName.setText(selfAdsInfo1.title);

            ++nAdsIndex;
            SelfAdsInfoModel selfAdsInfo2 = mArraySelfAdsInfos.get(nAdsIndex % nSize);
            LinearLayout llDownload2 = (LinearLayout) mView.findViewById(R.id.ll_download_2);
            llDownload2.setOnClickListener(v -> {
                FirebaseUtils.logEvent(mCtx, "EXITDLG_APP2_CLICK");
                ViewUtils.openMarket(mCtx, selfAdsInfo2.nav_url);
            });
            ImageView imgThumb1 = (ImageView) mView.findViewById(R.id.img_thumb_1);
            ImageLoadingUtils.loadingImage(imgThumb1, selfAdsInfo2.icon_url);
            TextView tvName1 = (TextView) mView.findViewById(R.id.tv_name_1);
            tvName1.setText(selfAdsInfo2.title);
        } else {
            FirebaseUtils.logEvent(mCtx, "EXITDLG_NOHOUSEADS_DISPLAY");
        }

        // The ad is taken with getUnifiedNativeAd(false) and shown in the template with a white
        // main background and center-cropped media.
        if (GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
            UnifiedNativeAd nativeAd = GoogleAdsUtils.getInstance().getUnifiedNativeAd(false);
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            NativeTemplateStyle styles = new
                    NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
            TemplateView template = (TemplateView) mView.findViewById(R.id.my_template);
            MediaView mediaView = (MediaView) template.findViewById(R.id.media_view);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            template.setStyles(styles);
            template.setNativeAd(nativeAd);
        }

        TextView tvExit = (TextView) mView.findViewById(R.id.tv_exit);
        // The exit button closes the popup before finishing the activity.
        tvExit.setOnClickListener(v -> {
            dismiss();
            ((Activity) mCtx).finish();
        });
    }
}
