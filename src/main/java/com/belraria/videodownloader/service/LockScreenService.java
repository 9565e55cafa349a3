package com.belraria.videodownloader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.belraria.videodownloader.activity.LockScreenActivity;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;

import java.util.List;

/**
 * While the charging lock screen is allowed, shows the next locked article over the keyguard when
 * the screen goes off or the charger is plugged in. Stops itself once the lock screen is turned off.
 */
public class LockScreenService extends Service {

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SpUtils.getKeyAllowChargingLockscreen()) {
                stopSelf();
                return;
            }
            List<ArticleModel> articles = DbViewModel.sharedInstance().readLockArticleList();
            if (articles.size() > 0) {
                LockScreenActivity.navThis(LockScreenService.this, articles.get(0));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
