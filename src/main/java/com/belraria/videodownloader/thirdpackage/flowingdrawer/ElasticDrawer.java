package com.belraria.videodownloader.thirdpackage.flowingdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Core of the side drawer: the menu's offset runs from 0 (closed) to the menu size (open).
 * toggleMenu animates it to the other side, and each state change and offset step goes to the
 * OnDrawerStateChangeListener. FlowingDrawer lays the menu out, moves it and drags it.
 */
public abstract class ElasticDrawer extends ViewGroup {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPENING = 6;
    public static final int STATE_OPEN = 8;

    /** Touch modes: no dragging, or a drag from the left edge pulls the menu open. */
    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    protected int mMenuSize;
    protected int mTouchMode = TOUCH_MODE_NONE;
    protected int mState = STATE_CLOSED;
    protected float mOffset;
    private OnDrawerStateChangeListener mListener;
    private ValueAnimator mAnimator;

    public ElasticDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuSize(int size) {
        mMenuSize = size;
        requestLayout();
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Closes the menu when it is open or opening, else opens it.
     */
    public void toggleMenu() {
        animateTo(mState == STATE_OPEN || mState == STATE_OPENING ? 0 : mMenuSize);
    }

    protected void animateTo(final int target) {
        stopAnimation();
        final int endState = target > 0 ? STATE_OPEN : STATE_CLOSED;
        if (mOffset == target) {
            setState(endState);
            return;
        }
        setState(target > 0 ? STATE_OPENING : STATE_CLOSING);
        final ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target).setDuration(250);
        animator.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A stopped animation has been replaced by a drag or the opposite move.
                if (mAnimator == animator) {
                    mAnimator = null;
                    setState(endState);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /** Moves the menu with the finger; the state stays until the finger lifts. */
    protected void dragTo(float offset) {
        stopAnimation();
        setOffset(offset);
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        onOffsetChanged(offset);
        if (mListener != null) {
            mListener.onDrawerSlide(mMenuSize > 0 ? offset / mMenuSize : 0, (int) offset);
        }
    }

    private void setState(int state) {
        if (state != mState) {
            int oldState = mState;
            mState = state;
            if (mListener != null) {
                mListener.onDrawerStateChange(oldState, state);
            }
        }
    }

    protected abstract void onOffsetChanged(float offset);
}
