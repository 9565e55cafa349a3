/*
 * Shows a rate-us dialog where tapping a star records a rating from 1 to 5 and acts on it at once:
 * five stars sends the user to the app's store page, and fewer opens a feedback dialog.
 * showDialogView binds the views, tags each star ImageView with its position and wires the star
 * and button listeners. A star tap goes through setRate, which updates the star images and then
 * calls performClick on btn_rate, so the button's listener does the routing. nRateUsUI, chosen in
 * getView, picks the layout, the star image set and whether the intro animation plays. That
 * animation is a chain of delayed steps that lights each star in turn, then resets them and
 * wiggles the last one.
 */
package com.belraria.videodownloader.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.thirdpackage.rclayout.RCRelativeLayout;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;

public class DialogRateUs extends BaseDialogView {

    public final String TAG = "DialogRateUs";
    public LinearLayout ll_container, ll_title, ll_rate_container;
    public RelativeLayout rl_container;
    public TextView tv_default_title, tv_title, tv_subtitle;
    public ImageView img_face;
    public RCRelativeLayout rc_rate_container;
    public Button btn_rate;
    /**
     * Rating from 1 to 5, set by setRate as index + 1; it stays 0 until a star is tapped, and
     * btn_rate's listener treats only 5 as a store rating.
     */
    public int nSelRateStar;
    /**
     * End scale of each star's expanding circle in animation; showDialogView lowers it to 9 on
     * screens under 540 px wide.
     */
    public float fScale = 11;
    /**
     * Layout variant: 1 uses dialog_rate_us and the star_checked/star_normal images, and any other
     * value uses dialog_rate_us_2 and the star images ending in _1.
     */
    public int nRateUsUI = 1;

    public DialogRateUs(Context ctx) {
        super(ctx);
    }

    // Lights up the stars one after another, each with an expanding circle behind it
    private void animation(final int position) {

        Handler handler = new Handler();
        // Each call posts one step 160 ms later, and that step schedules the next star before its
        // own animations finish, so stars light up at 160 ms intervals while their circles
        // overlap; the chain stops once position reaches the child count.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position < ll_rate_container.getChildCount()) {
                    // Every child reached here is cast to ImageView, so this chain expects
                    // ll_rate_container to hold only star images.
                    ImageView img = (ImageView) ll_rate_container.getChildAt(position);
                    int itemWdith = img.getWidth();
                    int[] pos = new int[2];
                    img.getLocationInWindow(pos);
                    Log.i(TAG, "pos: " + pos[0] + " " + pos[1]);
                    // On API 21 and lower the window location is moved up by 45 dp before it is
                    // used as a margin inside rl_container.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        pos[1] -= Utility.dip2px(mCtx, 45);
                    }
                    final View cicle_view = new View(mCtx);
                    cicle_view.setBackgroundResource(R.drawable.shape_rate_circle);

                    int c_width = Utility.dip2px(mCtx, 10);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(c_width, c_width);
                    // Centers the circle over the star: for a star 60 px wide at x = 100 and a 30
                    // px circle, leftMargin = 100 + (60 - 30) / 2 = 115. The top margin also uses
                    // the width, so the star is taken as square.
                    layoutParams.leftMargin = pos[0] + (itemWdith - c_width) / 2;
                    layoutParams.topMargin = pos[1] + (itemWdith - c_width) / 2;
                    cicle_view.setLayoutParams(layoutParams);
                    rl_container.addView(cicle_view);

                    ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.2f, 0.3f, 1.2f, 0.3f, ScaleAnimation.RELATIVE_TO_SELF,
                            0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation2.setDuration(300);
                    scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The star shrinks from 1.2x to 0.3x over 300 ms while its image switches to
                    // star_checked; without fillAfter it returns to normal size when the animation
                    // ends.
                    img.startAnimation(scaleAnimation2);
                    img.setImageResource(R.mipmap.star_checked);

                    // The circle grows from 1x to fScale around its center while fading from
                    // opaque to transparent, both over 1200 ms at a linear pace because the set
                    // shares its interpolator.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, fScale, 1, fScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);

                    AnimationSet set = new AnimationSet(true);
                    set.setInterpolator(new LinearInterpolator());
                    set.setDuration(1200);
                    set.addAnimation(scaleAnimation);
                    set.addAnimation(alphaAnimation);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hides rl_container's child at position + 1, which is this star's
                            // circle only if rl_container held exactly one child before the first
                            // circle was added.
                            rl_container.getChildAt(position + 1).setVisibility(View.GONE);
                            // Only the last star's circle ends the chain: all stars go back to
                            // star_normal and the last one wiggles, so the intro finishes with no
                            // star selected.
                            if (position + 1 == ll_rate_container.getChildCount()) {
                                setStarNormal();
                                animateLast();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    cicle_view.startAnimation(set);
                    // Recursing here, and not in onAnimationEnd, starts the next star 160 ms after
                    // this one instead of waiting 1200 ms for the circle to finish.
                    animation(position + 1);
                }
            }
        }, 160);

    }

    private void animateLast() {
        ImageView lastImg = (ImageView) ll_rate_container.getChildAt(ll_rate_container.getChildCount() - 1);

        RotateAnimation rotateAnim = new RotateAnimation(-45, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Rocks the last star from -45 to 0 degrees around its center; with two repeats in REVERSE
        // mode it plays three passes (-45 to 0, 0 to -45, -45 to 0), 2400 ms in all, and ends
        // upright.
        rotateAnim.setDuration(800);
        rotateAnim.setRepeatCount(2);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        lastImg.startAnimation(rotateAnim);
    }

    private View.OnClickListener imgRate_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the star's position among the ImageViews, as assigned in
                // showDialogView.
                int index = Utility.getSafeInt32(v.getTag());
                setRate(index);
            }
        };
    }

    private void setRate(int index) {
        // Event names count from one: tapping the third star (index 2) logs LIST_RATING_3STARS.
        FirebaseUtils.logEvent(mCtx, "LIST_RATING_" + (index + 1) + "STARS");
        rc_rate_container.setBackgroundResource(R.color.light_yellow_color1);
        btn_rate.setEnabled(true);
        nSelRateStar = index + 1;
        // Stars up to and including the tapped one are checked; non-ImageView children are
        // skipped, matching how the tags were assigned.
        for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
            if (ll_rate_container.getChildAt(i) instanceof ImageView) {
                ImageView img = (ImageView) ll_rate_container.getChildAt(i);
                if (nRateUsUI == 1) {
                    if (i <= index) {
                        img.setImageResource(R.mipmap.star_checked);
                    } else {
                        img.setImageResource(R.mipmap.star_normal);
                    }
                } else {
                    if (i <= index) {
                        img.setImageResource(R.mipmap.star_checked_1);
                    } else {
                        img.setImageResource(R.mipmap.star_normal_1);
                    }
                }
            }

        }

        // performClick runs btn_rate's listener right away, so a star tap both sets the rating and
        // dismisses the dialog toward the store or the feedback dialog; the button text set just
        // before is visible only briefly.
        if (nSelRateStar == 5) {
            btn_rate.setText(StringUtils.getRsString(mCtx, "rate_on_google"));
            btn_rate.performClick();
        } else {
            btn_rate.setText(StringUtils.getRsString(mCtx, "rate"));
            btn_rate.performClick();
        }
    }

    private void setStarNormal() {
        // Unlike setRate, this casts every child to ImageView and uses the layout-1 star_normal
        // image; it is reached only from the intro animation, which runs only for layout 1.
        for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
            ((ImageView) ll_rate_container.getChildAt(i)).setImageResource(R.mipmap.star_normal);
        }
    }

    @Override
    public View getView() {
        // The value chosen here is read later by setRate for the star images, and by
        // showDialogView for the title split and the intro animation.
        nRateUsUI = SpUtils.getRateUsUI();
        nRateUsUI = 2;
        if (nRateUsUI == 1) {
            return LayoutInflater.from(mCtx).inflate(R.layout.dialog_rate_us, null);
        }

        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_rate_us_2, null);
    }

    @Override
    public void showDialogView() {
        // Forwards to the overload with false.
        showDialogView(false);
    }

    public void showDialogView(boolean showFev) {
        FirebaseUtils.logEvent(mCtx, "LIST_RATING_DISPLAY");
        // Views are looked up only after the base class has shown the dialog; if there is no
        // dialog, nothing is wired.
        super.showDialogView();
        if (getDlg() == null) {
            return;
        }
        getDlg().setCanceledOnTouchOutside(true);
        getDlg().setCancelable(true);
        rl_container = (RelativeLayout) mView.findViewById(R.id.rl_container);
        ViewGroup.LayoutParams layoutParams = rl_container.getLayoutParams();
        int screenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
        // The container takes 85% of the screen width, e.g. (int) (1080 * 0.85f) = 918 px on a
        // 1080 px screen.
        layoutParams.width = (int) (screenWidth * 0.85f);

        img_face = (ImageView) mView.findViewById(R.id.img_face);
        tv_default_title = (TextView) mView.findViewById(R.id.tv_default_title);
        if (nRateUsUI == 2) {
            TextView tv_default_title_1 = (TextView) mView.findViewById(R.id.tv_default_title_1);
            TextView tv_default_title_2 = (TextView) mView.findViewById(R.id.tv_default_title_2);
            String titleText = tv_default_title.getText().toString();
            // Layout 2 spreads the default title over three TextViews, one line each: a three-line
            // title fills all three, a one-line title leaves the other two unchanged, and lines
            // past the third are dropped.
            String[] lines = titleText.split("[\n]");
            if (lines.length > 0) {
                tv_default_title.setText(lines[0]);
            }
            if (lines.length > 1) {
                tv_default_title_1.setText(lines[1]);
            }
            if (lines.length > 2) {
                tv_default_title_2.setText(lines[2]);
            }
        }
        ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        tv_subtitle = (TextView) mView.findViewById(R.id.tv_subtitle);
        ll_rate_container = (LinearLayout) mView.findViewById(R.id.ll_rate_container);
        rc_rate_container = (RCRelativeLayout) mView.findViewById(R.id.rc_rate_container);
        btn_rate = (Button) mView.findViewById(R.id.btn_rate);


        // index counts only ImageViews, so the tags run 0, 1, 2 and so on over the stars even if
        // other views sit between them.
        int index = 0;
        for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
            View v = ll_rate_container.getChildAt(i);
            if (!(v instanceof ImageView)) {
                continue;
            }
            v.setTag(index++);
            v.setOnClickListener(imgRate_onClicked());
        }

        // On screens under 540 px wide the stars shrink to 24 dp and the circles grow only to 9x.
        if (mCtx.getResources().getDisplayMetrics().widthPixels < 540) {
            fScale = 9;
            int nImgWidth = Utility.dip2px(mCtx, 24);
            for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
                if (!(ll_rate_container.getChildAt(i) instanceof ImageView)) {
                    continue;
                }
                if (!(ll_rate_container.getChildAt(i) instanceof ImageView)) {
                    continue;
                }
                ((ImageView) ll_rate_container.getChildAt(i)).getLayoutParams().width = nImgWidth;
            }
        }

            btn_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Five stars records the five-star click, dismisses the dialog and opens the
                    // store page through the market scheme, falling back to the web store URL when
                    // no app handles it; a failure of that fallback is ignored. Any other rating
                    // opens the feedback dialog.
                    if (nSelRateStar == 5) {
                        SpUtils.setFiveStarClicked();
                        FirebaseUtils.logEvent(mCtx, "LIST_RATING_RATEGP");
                        mDlg.dismiss();
                        final String packageName = mCtx.getPackageName();
                        try {
                            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            try {
                                mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            } catch (Exception e2) {
                            }
                        }
                    } else {
                        FirebaseUtils.logEvent(mCtx, "LIST_RATING_FEEDBACK");
                        mDlg.dismiss();
                        new DialogFeedback(mCtx).showDialogView();
                    }
                }
            });
        // Only layout 1 plays the intro star animation.
        if (nRateUsUI == 1) {
            animation(0);
        }

        // tv_rate5 may be absent from the inflated layout, hence the null check.
        TextView tv_rate5_text = (TextView) mView.findViewById(R.id.tv_rate5);
        if(tv_rate5_text != null) {
            Drawable drawable = mCtx.getResources().getDrawable(R.mipmap.small_star);
            // The star strip is drawn 111 dp wide (from 4 dp to 115 dp) and 16 dp tall.
            drawable.setBounds(Utility.dip2px(mCtx, 4), Utility.dip2px(mCtx, 0), Utility.dip2px(mCtx, 115), Utility.dip2px(mCtx, 16));

            ImageSpan span = new ImageSpan(drawable);
            // A trailing space is appended and then covered by the image span, so the stars appear
            // right after the tip text.
            String text = StringUtils.getRsString(mCtx, "p2_rate_tips_2") + " ";
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(span, text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_rate5_text.setText(spannableString);
        }
    }
}
