// Stand-in for Google Mobile Ads' MediaContent (no ad service here): a native test ad's blank main image.
package com.google.android.gms.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class MediaContent {
    public Drawable getMainImage() {
        return new ColorDrawable(Color.LTGRAY);
    }
}
