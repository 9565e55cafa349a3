/*
 * Gives FragmentActivity subclasses a fixed startup order and shared title-bar helpers. onCreate
 * runs the optional onCreateBefore hook, then the platform creation, fills mCtx, mProgressDlg and
 * mIntent, and calls the abstract hooks onBaseCreate, initControl and initData in that order.
 * Last, it hands the content view to NavigationBarUtil when that class reports a navigation bar.
 * The title and right-side helpers look up fixed view ids, so they work only after a layout
 * containing those ids has been set.
 */
package com.belraria.videodownloader.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.NavigationBarUtil;
import com.belraria.videodownloader.utils.StatusBarUtil;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public Context mCtx;
    public ProgressDlg mProgressDlg;
    public Intent mIntent;

    /**
     * Runs before super.onCreate, so mCtx, mProgressDlg and mIntent are still null inside this
     * hook.
     */
    public void onCreateBefore() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateBefore();
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.main_color),1);
        mCtx = this;
        mProgressDlg = new ProgressDlg(this);
        mIntent = getIntent();

        // The hooks run after the fields above are assigned, and the navigation bar step below
        // runs on whatever content they built.
        onBaseCreate();

        initControl();

        initData();

        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }
    }

    /**
     * Uses the Resources.getDrawable(int) overload, which takes no theme.
     */
    public Drawable getDrawableByRsid(int nRsid) {
        return getResources().getDrawable(nRsid);
    }

    /**
     * 设置标题
     * @param str
     */
    public void setStatusTitle(String str) {
        // findViewById returns null if the current layout lacks txv_common_title, and setText then
        // throws a NullPointerException.
        TextView txv_common_title = this.findViewById(R.id.txv_common_title);
        txv_common_title.setText(str);

        setTitle(str);
    }

    /**
     * 设置图片大小，按图片实际大小来
     * @param drawable
     */
    public void setDrawableBounds(Drawable drawable){
        // getMinimumWidth gives the intrinsic size or 0, so a 24x24 icon gets bounds (0,0,24,24),
        // while a drawable without an intrinsic size gets empty bounds.
        int width = drawable.getMinimumWidth();
        int height = drawable.getMinimumHeight();
        drawable.setBounds(0,0,width,height);
    }

    /**
     * 返回按钮
     * @param v
     */
    public void onBackClick(View v) {
        // The View argument is ignored; the public void signature is what an android:onClick
        // layout attribute needs.
        finish();
    }

    public void setRightBtnText(String text,View.OnClickListener onClickListener){
        Button btn = this.findViewById(R.id.btn_common_right);
        btn.setVisibility(View.VISIBLE);
        btn.setText(text);
        btn.setOnClickListener(onClickListener);
    }

    public void setRightImg(int nDrawableResId,View.OnClickListener onClickListener){
            ImageView imageView = this.findViewById(R.id.img_common_right);
            imageView.setVisibility(View.VISIBLE);

            imageView.setImageDrawable(this.getResources().getDrawable(nDrawableResId));

            imageView.setOnClickListener(onClickListener);
    }

    /**
     * Unlike the overload above, this leaves any click listener already on the view in place.
     */
    public void setRightImg(int nDrawableResId){
        ImageView imageView = this.findViewById(R.id.img_common_right);
        imageView.setVisibility(View.VISIBLE);

        imageView.setImageDrawable(this.getResources().getDrawable(nDrawableResId));
    }

    public abstract void initControl();

    public abstract void initData();

    public abstract void onBaseCreate();
}
