package com.belraria.videodownloader.thirdpackage.flowingdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The side drawer of the main screen. Its first child is the menu, as wide as the menu size; its
 * second is the content, which fills the drawer. The menu is drawn over the content and slides in
 * from the left edge. In TOUCH_MODE_BEZEL a drag from the left edge pulls it open; while it is
 * open, a touch beside it drags it back or, as a tap, closes it.
 */
public class FlowingDrawer extends ElasticDrawer {
    private final int mBezelSize;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownOffset;
    private boolean mMoved;

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBezelSize = (int) (24 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // the menu (first child) is drawn, and touched, before the content
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return childCount - 1 - i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(mMenuSize, MeasureSpec.EXACTLY), heightSpec);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(-mMenuSize, 0, 0, b - t);
        getChildAt(1).layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onOffsetChanged(float offset) {
        getChildAt(0).setTranslationX(offset);
    }

    /** Whether the touch that went down at mDownX may move the menu. */
    private boolean canDrag() {
        if (mState != STATE_CLOSED) {
            return mDownX > mOffset;
        }
        return mTouchMode == TOUCH_MODE_BEZEL && mDownX < mBezelSize;
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownOffset = mOffset;
        mMoved = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
            // beside the open menu the content takes no touches
            return mState != STATE_CLOSED && canDrag();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canDrag()
                && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return canDrag();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                mMoved |= Math.abs(dx) > mTouchSlop;
                if (mMoved) {
                    dragTo(Math.max(0, Math.min(mMenuSize, mDownOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // a tap closes the menu; a drag settles on the nearer side
                animateTo(mMoved && mOffset > mMenuSize / 2f ? mMenuSize : 0);
                return true;
            default:
                return true;
        }
    }
}
