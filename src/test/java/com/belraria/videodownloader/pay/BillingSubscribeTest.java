package com.belraria.videodownloader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.SettingActivity;
import com.belraria.videodownloader.utils.GlobalSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingSubscribeTest {
    /** With no Play Store, "restore purchase" finds no record and the app stays unpaid. */
    @Test
    public void restoreWithoutPlayStoreFindsNoRecord() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // MainActivity.initData starts billing this way before settings can be opened
        BillingSubscribe.sharedInstance(activity).initBillingManager(false);
        activity.findViewById(R.id.ll_restore_buy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.no_query_buy_record), ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalSetting.isVip);
    }
}
