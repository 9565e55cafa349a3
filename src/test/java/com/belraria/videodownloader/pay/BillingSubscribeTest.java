/*
 * Checks that both purchase paths leave the app unpaid when no Play Store billing is available
 * under Robolectric: restoring a purchase from SettingActivity, and removing ads from
 * MainActivity's menu. Each test ends by asserting that GlobalSetting.isVip stays false.
 */
package com.belraria.videodownloader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.belraria.videodownloader.Device;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.SettingActivity;
import com.belraria.videodownloader.utils.GlobalSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
        // Runs the restore query's posted result so its toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.no_query_buy_record), ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalSetting.isVip);
    }

    /** "Remove ads" from the menu: with no Play Store the product isn't found, the progress closes and the ads stay. */
    @Test
    public void removeAdsWithoutPlayStoreStaysUnpaid() throws Exception {
        Device.setUp();
        MainActivity main = Device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.ll_menu.performClick();
        main.findViewById(R.id.ll_remove_ads).performClick();
        // The progress dialog lives on the static billingSubscribe instance, so it is read there
        // rather than from the activity.
        ProgressDialog progress = BillingSubscribe.billingSubscribe.mProgDlg.progressDialog;
        // Waiting for the dialog to close would also pass if it had never opened, so the
        // shown-dialogs list confirms it was displayed first.
        Device.await(() -> !progress.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().contains(progress));
        assertFalse(GlobalSetting.isVip);
        // Both ad views stay visible, which shows that no purchase took effect.
        assertEquals(View.VISIBLE, main.img_nav_icons.getVisibility());
        assertEquals(View.VISIBLE, main.mFragmentUrl.template.getVisibility());
    }
}
