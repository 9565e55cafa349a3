/*
 * Holds the background drawable for a TemplateView. The Builder fills a single instance and build
 * returns that same instance, so a background never set stays null and TemplateView keeps its own.
 */
package com.belraria.videodownloader.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * Look of a TemplateView, made with its Builder.
 */
public class NativeTemplateStyle {
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
