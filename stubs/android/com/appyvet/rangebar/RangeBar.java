package com.appyvet.rangebar;

// Stand-in for the RangeBar library (com.appyvet.rangebar), which no registry serves: a slider over
// the integer ticks tickStart..tickEnd (step 1) with two pins, moved by touch or setRangePinsByIndices.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    private int mTickStart = 0;
    private int mTickEnd = 100;
    private int mLeftIndex = 0;
    private int mRightIndex = 100;
    // While on, the pin being dragged is drawn larger.
    private boolean mTemporaryPins = true;
    // 0 - left pin, 1 - right pin, -1 - none
    private int mPressedPin = -1;
    private OnRangeBarChangeListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setTickStart(int tickStart) {
        if (tickStart >= mTickEnd) {
            throw new IllegalArgumentException("tickStart " + tickStart + " must be below tickEnd " + mTickEnd);
        }
        mTickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(int tickEnd) {
        mTickEnd = tickEnd;
        resetPins();
    }

    public void setTemporaryPins(boolean temporaryPins) {
        mTemporaryPins = temporaryPins;
        invalidate();
    }

    /**
     * The indices are kept unchecked, even outside 0..tickEnd-tickStart. The RangeBar library
     * throws IllegalArgumentException for out-of-range pins.
     */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        mLeftIndex = leftPinIndex;
        mRightIndex = rightPinIndex;
        invalidate();
        notifyListener();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    private void resetPins() {
        mLeftIndex = 0;
        mRightIndex = Math.max(0, mTickEnd - mTickStart);
        invalidate();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex,
                    String.valueOf(mTickStart + mLeftIndex), String.valueOf(mTickStart + mRightIndex));
        }
    }

    private float pinRadius() {
        return 10 * mDensity;
    }

    private float barLeft() {
        return getPaddingLeft() + 2 * pinRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 2 * pinRadius();
    }

    private float indexToX(int index) {
        int last = mTickEnd - mTickStart;
        return last <= 0 ? barLeft() : barLeft() + (barRight() - barLeft()) * index / last;
    }

    private int xToIndex(float x) {
        int last = Math.max(0, mTickEnd - mTickStart);
        float width = barRight() - barLeft();
        int index = width <= 0 ? 0 : Math.round((x - barLeft()) / width * last);
        return Math.max(0, Math.min(last, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(6 * pinRadius()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = indexToX(mLeftIndex);
        float right = indexToX(mRightIndex);

        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(0xFFBDBDBD);
        canvas.drawLine(barLeft(), y, barRight(), y, mPaint);

        mPaint.setStrokeWidth(4 * mDensity);
        mPaint.setColor(0xFF3F51B5);
        canvas.drawLine(left, y, right, y, mPaint);

        float big = mTemporaryPins ? 1.5f : 1f;
        canvas.drawCircle(left, y, pinRadius() * (mPressedPin == 0 ? big : 1f), mPaint);
        canvas.drawCircle(right, y, pinRadius() * (mPressedPin == 1 ? big : 1f), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest pin is taken; with both pins on one tick, the side of the touch decides.
                float dl = Math.abs(x - indexToX(mLeftIndex));
                float dr = Math.abs(x - indexToX(mRightIndex));
                mPressedPin = dl < dr || (dl == dr && x < indexToX(mLeftIndex)) ? 0 : 1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pins are already in place from DOWN/MOVE: a listener that reacts to UP
                // before this view sees it reads the final values.
                mPressedPin = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void movePressedPin(float x) {
        int index = xToIndex(x);
        if (mPressedPin == 0) {
            index = Math.min(index, mRightIndex);
            if (index == mLeftIndex) return;
            mLeftIndex = index;
        } else if (mPressedPin == 1) {
            index = Math.max(index, mLeftIndex);
            if (index == mRightIndex) return;
            mRightIndex = index;
        } else {
            return;
        }
        invalidate();
        notifyListener();
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }
}
