package com.belraria.videodownloader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.vo.VideoHistoryModel;

/**
 * "Download complete" dialog: the finished item's thumbnail and title, and a cached native ad when
 * there is one (the next one is requested at once), closed by its OK button or a tap outside.
 */
public class DialogAds extends BaseDialogView {

    public DialogAds(Context ctx) {
        super(ctx);
    }

    public Context getContext() {
        return mCtx;
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_ads, null);
    }

    public void showDialogView(VideoHistoryModel model) {
        super.showDialogView();
        // not shown on a finishing activity
        if (!isShowing()) {
            return;
        }
        ImageLoadingUtils.loadingImage((ImageView) mView.findViewById(R.id.img_thumb), model.thumb_url, model.local_file_path);
        ((TextView) mView.findViewById(R.id.tv_title)).setText(model.getTitle());

        TemplateView template = (TemplateView) mView.findViewById(R.id.my_template);
        if (GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
            template.setStyles(new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build());
            template.setNativeAd(GoogleAdsUtils.getInstance().getUnifiedNativeAd(true));
            GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx, true);
        } else {
            template.setVisibility(View.GONE);
        }

        mView.findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }
}
