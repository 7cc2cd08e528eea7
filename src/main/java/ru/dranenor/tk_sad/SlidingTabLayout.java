package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs for a ViewPager. Titles come from the adapter's getPageTitle, a tap on a tab
 * selects its page, and the selected tab is underlined in the colorizer's colour, following the
 * pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip mTabStrip;
    private final int mTitleOffset;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions with no tab, as when the adapter changed without a new setViewPager
            // call.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.setPosition(position, positionOffset);
                View tab = mTabStrip.getChildAt(position);
                // The scroll follows the swipe in proportion to the tab's width. Offset 0.5 on a
                // 200 px tab scrolls 100 px past its left edge.
                scrollToTab(position, tab != null ? (int) (positionOffset * tab.getWidth()) : 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so that onPageSelected can tell a tap (idle) from a swipe.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap changes the page without scrolling events, so the strip is moved here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.setPosition(position, 0f);
                scrollToTab(position, 0);
            }
            setSelectedTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets tabs fill the width when they fit. This is needed for setDistributeEvenly.
        setFillViewport(true);
        // 24 dp in pixels.
        mTitleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Layout of one tab and the id of its TextView, which gets the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's current adapter and selects the pager's current page.
     * May be called again after a new adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        // The old pager is unregistered so that it no longer moves this strip.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPageListener);
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);

        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The pager must already have an adapter. setCustomTabView must be called first, and its
        // text view id must exist in that layout.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating against mTabStrip gives the tab LinearLayout params, which the weight code
            // below casts to.
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            TextView title = (TextView) tabView.findViewById(mTabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Zero width with equal weight splits the row equally among the tabs.
                lp.width = 0;
                lp.weight = 1;
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pager is changed here; the strip follows in onPageSelected.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }

        final int current = viewPager.getCurrentItem();
        setSelectedTab(current);
        mTabStrip.setPosition(current, 0f);
        // The tabs have no positions until they are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(current, 0);
            }
        });
    }

    private void setSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, int offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) return;
        int x = tab.getLeft() + offset;
        // Leaves part of the previous tab visible, so it is clear the row scrolls.
        if (position > 0 || offset > 0) x -= mTitleOffset;
        scrollTo(x, 0);
    }

    /**
     * The row of tab views; draws the indicator under the selected tab, moved towards the next tab
     * by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mThickness;
        private TabColorizer mColorizer;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // Without this, a LinearLayout skips onDraw and no indicator is drawn.
            setWillNotDraw(false);
            // 3 dp in pixels.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void setPosition(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            // No colorizer means no indicator.
            if (tab == null || mColorizer == null) return;

            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Linear blend between the two tabs. Offset 0.25 from left 0 to a next tab at 200
                // gives 50.
                left = (int) (mOffset * next.getLeft() + (1f - mOffset) * left);
                right = (int) (mOffset * next.getRight() + (1f - mOffset) * right);
            }
            // The colour follows mPosition only, so it switches when the position changes instead
            // of blending.
            mPaint.setColor(mColorizer.getIndicatorColor(mPosition));
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
