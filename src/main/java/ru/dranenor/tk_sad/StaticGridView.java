package ru.dranenor.tk_sad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that reports its full content height instead of scrolling, for placing inside a
 * scrolling parent.
 */
public class StaticGridView extends GridView {

    public StaticGridView(Context context) {
        super(context);
    }

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Measure with the largest possible height so the grid takes its full content height instead of scrolling
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST));
        // Needs layout params, so the view must already have a parent; the stored height makes the
        // parent lay it out at the measured content height.
        this.getLayoutParams().height = this.getMeasuredHeight();
    }

}
