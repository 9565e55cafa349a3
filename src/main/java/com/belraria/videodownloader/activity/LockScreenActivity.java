/*
 * Shows a page over the lock screen with a clock, the date, the battery level and one article's
 * cover and title, and lets the user open that article, jump to the main screen or slide the page
 * away. navThis starts it with the article as a Serializable extra, which onBaseCreate reads into
 * mArticleModel after injecting the views. initControl wires the taps and the slide gesture, and
 * initData fills the date and the article. initData also starts a one-second Timer whose ticks go
 * through mHandler to refresh the time and battery text. onDestroy cancels that timer.
 */
package com.belraria.videodownloader.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.article.ArticleDetailActivity;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.PopupLockScreenMenu;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_lock_screen)
public class LockScreenActivity extends BaseFragmentActivity {

    @ViewInject(R.id.ll_container)
    public LinearLayout ll_container;
    @ViewInject(R.id.img_cover)
    public ImageView img_cover;
    @ViewInject(R.id.img_set)
    public ImageView img_set;
    @ViewInject(R.id.tv_title)
    public TextView tv_title;
    @ViewInject(R.id.ll_bottom_container)
    public LinearLayout ll_bottom_container;
    @ViewInject(R.id.ll_slide)
    public LinearLayout ll_slide;
    @ViewInject(R.id.tv_time)
    public TextView tv_time;
    @ViewInject(R.id.tv_date)
    public TextView tv_date;
    @ViewInject(R.id.ll_download)
    public LinearLayout ll_download;
    @ViewInject(R.id.ll_gift)
    public LinearLayout ll_gift;
    @ViewInject(R.id.tv_battery)
    public TextView tv_battery;

    /**
     * Uses the 24-hour pattern, so 9:05 pm shows as 21:05.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Built during field initialization on the main thread, so it uses that thread's Looper. The
     * Timer thread only sends empty messages here, and every view update happens in this method.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Date newDate = new Date();
            String strTime = sdf.format(newDate);
            tv_time.setText(strTime);

            BatteryManager batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            try {
                // The capacity property is a percentage from 0 to 100 and is shown as a bare
                // number, for example 57. If the read throws, the previous text stays.
                int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                tv_battery.setText(String.format("%d", batteryLevel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created and scheduled in initData and cancelled in onDestroy.
     */
    public Timer mTimer;
    public ArticleModel mArticleModel = null;
    public int nScreenWidth;
    /**
     * fStartX is the finger's x at ACTION_DOWN, in the bottom container's coordinates. fOffset is
     * the current drag distance and becomes ll_slide's left margin.
     */
    public float fStartX = 0;
    public float fOffset = 0;
    /**
     * These are ll_slide's own layout params, fetched once in initData. onTouch then edits them in
     * place and reapplies them.
     */
    public LinearLayout.LayoutParams lp = null;
    /**
     * Loads imageUrl with Glide and, once it is ready, sets the view's height so the image fills
     * the current width without changing its aspect ratio.
     */
    private void loadIntoUseFitWidth(final Context context, final String imageUrl, final int placeholderResId, final ImageView imageView){
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).asDrawable();
        requestBuilder = requestBuilder.load(imageUrl);
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Example: a view 1080 wide with 20 px padding on each side gives 1040. A
                        // 520x300 image then scales by 2.0, so with 20 px top and bottom padding
                        // the height becomes 40 + 600 = 640.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();

                        //Calculate the scale between the ImageView width and the image width
                        float scale = (float)(imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight()) / (float)resource.getIntrinsicWidth();

                        //apply the same scale to the height to keep the aspect ratio
                        //then add the top and bottom padding to the ImageView height
                        params.height = imageView.getPaddingTop() + imageView.getPaddingBottom() +
                                Math.round(resource.getIntrinsicHeight() * scale);

                        imageView.setLayoutParams(params);

                        // Returning false lets Glide still put the drawable into the ImageView
                        // itself. The listener only resizes the view.
                        return false;
                    }
                };
        // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded resource on disk.
        requestBuilder.listener(listener).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.image_loading).into(imageView);
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because pCtx may not be an activity. The keyguard lock is
     * disabled only around startActivity and re-enabled right after.
     */
    public static void navThis(Context pCtx, ArticleModel pModel)
    {

        Intent intent = new Intent(pCtx, LockScreenActivity.class);
        intent.addFlags(  Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );

        intent.putExtra("article", pModel);
        KeyguardManager keyguardManager = (KeyguardManager) pCtx.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
        keyguardLock.disableKeyguard();
        pCtx.startActivity(intent);
        keyguardLock.reenableKeyguard();
    }

    /**
     * Clears GlobalSetting.isCanShowOpenAds before opening MainActivity. CLEAR_TOP drops any
     * activities above an existing MainActivity in its task, and finish closes this page.
     */
    private void navHome()
    {
        GlobalSetting.isCanShowOpenAds = false;
        Intent intent = new Intent(LockScreenActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    @Override
    public void onCreateBefore() {
        super.onCreateBefore();
        final Window window = getWindow();
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the lock screen, and
        // FLAG_DISMISS_KEYGUARD dismisses a keyguard that has no security. The low-profile flag
        // dims the system bars.
        window.addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(winParams);
    }

    @Override
    public void initControl() {
        FirebaseUtils.logEvent(mCtx,"LOCKSCREEN_DISPLAY");
        img_set.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"LOCKSCREEN_SETTING_CLICK");
            PopupLockScreenMenu menu = new PopupLockScreenMenu(mCtx);
            int hPanel = Utility.dip2px(mCtx,12);
            // Anchors the menu to img_set and shifts it up by 12 dp converted to pixels.
            menu.setShowAsDropdown(img_set,0,-hPanel);
            menu.showDialogView(img_set);
        });
        // Closes this page first, then opens the article detail with mArticleModel. That model is
        // null when the intent carried no article.
        ll_container.setOnClickListener(view -> {
            finish();
            FirebaseUtils.logEvent(mCtx,"LOCKSCREEN_ARTICLE_CLICK");
            ArticleDetailActivity.navThis(mCtx,mArticleModel);
        });
        ll_download.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"LOCKSCREEN_DOWNLOAD");
            navHome();
        });
        ll_gift.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx,"LOCKSCREEN_GIFT");
            navHome();
        });

        // The slide bar follows the finger horizontally. On release with nScreenWidth 1080 the
        // threshold is 540: an offset of 600 logs the unlock, moves the bar to 1080 and finishes.
        // An offset of 300, or any negative offset, snaps back to 0. Returning true consumes every
        // event, so MOVE and UP keep arriving after DOWN.
        ll_bottom_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                Log.i("LockScreenActivity", "x:" + motionEvent.getX() + "  y:" + motionEvent.getY());
                Log.i("LockScreenActivity", "rawX:" + motionEvent.getRawX() + "  rawY:" + motionEvent.getRawY());
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    fStartX = motionEvent.getX();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    fOffset = motionEvent.getX() - fStartX;
                    // lp must already be set by initData, or this line dereferences null.
                    lp.leftMargin = (int)(fOffset);
                    ll_slide.setLayoutParams(lp);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if(fOffset < 0)
                        fOffset = 0;
                    else if(fOffset > nScreenWidth *1.0f/2)
                    {
                        FirebaseUtils.logEvent(mCtx,"LOCKSCREEN_UNLOCK");
                        fOffset = nScreenWidth;
                        finish();
                    }
                    else
                        fOffset = 0;
                    lp.leftMargin = (int)(fOffset);
                    ll_slide.setLayoutParams(lp);
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // Uses the default locale's medium date style. The date is set once, so it does not change
        // if the page stays open past midnight.
        DateFormat dateFormat = DateFormat.getDateInstance();
        String strDate = dateFormat.format(new Date());
        tv_date.setText(strDate);

        lp = (LinearLayout.LayoutParams) ll_slide.getLayoutParams();

        nScreenWidth = getResources().getDisplayMetrics().widthPixels;

        mTimer = new Timer();
        // A zero delay gives an immediate first tick, and later ticks follow every 1000 ms.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        },0, 1000);

        // The article is recorded as shown and displayed only when the intent carried one.
        // Otherwise the cover and title keep their layout defaults.
        if(mArticleModel != null)
        {
            DbViewModel.sharedInstance().saveLockShowedArticle(mArticleModel);
            loadIntoUseFitWidth(mCtx,mArticleModel.cover_pic_url,R.mipmap.image_loading,img_cover);
            tv_title.setText(mArticleModel.title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, but a message already queued in mHandler may still run.
        mTimer.cancel();
    }

    @Override
    public void onBaseCreate() {
        // Binds the @ViewInject fields, which initControl and initData then use. The "article"
        // extra is the key navThis writes.
        x.view().inject(LockScreenActivity.this);
        mArticleModel = (ArticleModel) mIntent.getSerializableExtra("article");
    }

}
