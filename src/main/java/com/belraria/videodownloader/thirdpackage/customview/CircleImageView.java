package com.belraria.videodownloader.thirdpackage.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image (profile pictures): hdodenhof's CircleImageView under the project's name.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
