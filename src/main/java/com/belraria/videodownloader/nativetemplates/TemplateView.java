package com.belraria.videodownloader.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Shows a native ad: its image in the MediaView (@id/media_view), headline, body and call to
 * action. The layout is inflated in the constructor, so the MediaView can be looked up at once.
 */
public class TemplateView extends FrameLayout {
    private final MediaView mediaView;
    private final TextView headline, body;
    private final Button callToAction;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.native_template_view, this);
        mediaView = findViewById(R.id.media_view);
        headline = findViewById(R.id.tv_ad_headline);
        body = findViewById(R.id.tv_ad_body);
        callToAction = findViewById(R.id.btn_ad_cta);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        mediaView.setMediaContent(nativeAd.getMediaContent());
    }
}
