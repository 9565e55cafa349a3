package com.belraria.videodownloader.thirdpackage.circleindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dots under the menu's ad pager: me.relex's CircleIndicator under the project's name.
 */
public class CircleIndicator extends me.relex.circleindicator.CircleIndicator {
    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
