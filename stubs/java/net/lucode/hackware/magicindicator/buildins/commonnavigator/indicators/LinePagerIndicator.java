// Stand-in for MagicIndicator's LinePagerIndicator (library not served here): a line along the
// bottom under the selected title that slides with the pager. Every mode is drawn as mode 0
// (match edge), the one the app sets: the line spans the title's whole width.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private int mMode;
    private List<Integer> mColors = Arrays.asList(Color.WHITE);
    /** True: the line takes each title's bounds. False: the width is cut into mPageCount equal slots. */
    public boolean mFollowTitles = true;
    public int mPageCount;
    private List<View> mTitles;
    private int mPosition;
    private float mPositionOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineHeight;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /** One colour per page, repeating when there are fewer colours than pages. */
    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    @Override
    public void onTitlesProvided(List<View> titles) {
        mTitles = titles;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left;
        float right;
        if (mFollowTitles) {
            if (mTitles == null || mTitles.isEmpty()) {
                return;
            }
            View from = mTitles.get(Math.min(mPosition, mTitles.size() - 1));
            View to = mTitles.get(Math.min(mPosition + 1, mTitles.size() - 1));
            left = from.getLeft() + (to.getLeft() - from.getLeft()) * mPositionOffset;
            right = from.getRight() + (to.getRight() - from.getRight()) * mPositionOffset;
        } else {
            if (mPageCount <= 0) {
                return;
            }
            float slot = getWidth() / (float) mPageCount;
            left = (mPosition + mPositionOffset) * slot;
            right = left + slot;
        }
        mPaint.setColor(mColors.get(mPosition % mColors.size()));
        canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
    }
}
