/*
 * Feeds review entries to a RecyclerView and can show a loading row at the end of the list. A null
 * entry in the backing list stands for that loading row: getItemViewType maps it to VIEW_LOADER,
 * which gets a ProgressViewHolder, while every other entry gets a ReviewViewHolder. After
 * setOnScrollList attaches a scroll listener, scrolling to the last row calls onLoadMore once and
 * sets the loading flag. The flag blocks further calls until setLoaded clears it. The caller adds
 * or removes the null row through addItem and removeItem, and the newest progress holder's
 * indicator is kept so removeItem can hide it.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ReviewEntity> mItemList;
    private Context mContext;

    /**
     * These values are what getItemViewType returns and what onCreateViewHolder compares against
     * to choose the layout.
     */
    public final int VIEW_ITEM = 1;
    public final int VIEW_LOADER = 0;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * The loader of this adapter's most recently created progress holder.
     */
    private AVLoadingIndicatorView mLoader;

    /**
     * True from the moment onLoadMore is triggered until setLoaded is called, so one scroll-to-end
     * fires only one request.
     */
    private boolean loading;
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;

    private final Typeface mFontRobotoLight;

    /**
     * The adapter keeps a reference to the given list rather than a copy, so swapData, addItem and
     * removeItem change the caller's list. The font is read from assets once here instead of on
     * every bind.
     */
    public ReviewsAdapter(Context mContext, ArrayList<ReviewEntity> mItemList) {
        this.mContext = mContext;
        this.mItemList = mItemList;
        mFontRobotoLight = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Light.ttf");
    }

    /**
     * Clears the backing list, copies the new entries in and redraws all rows.
     */
    public void swapData(ArrayList<ReviewEntity> list) {
        mItemList.clear();
        mItemList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnScrollList(RecyclerView recyclerView) {
        // The cast requires the RecyclerView to already have a LinearLayoutManager attached; any
        // other or missing manager fails here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // With 10 rows and the last visible position at 9, 10 <= 10 holds, so the end is
                // reached; with the last visible position at 7, 10 <= 8 fails and nothing happens.
                if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so later scrolls do nothing until
                    // setLoaded.
                    loading = true;
                }
            }
        });
    }

    public ReviewEntity getItem(int position) { return mItemList.get(position); }
    /**
     * No notify call is made here, so the RecyclerView sees the new row only after the caller
     * notifies it.
     */
    public void addItem(ReviewEntity item) {
        mItemList.add(item);
    }
    public void removeItem(int position) {
        // Removing the null placeholder row also hides the stored progress indicator, since its
        // holder may stay on screen until the list is redrawn.
        if(mItemList.get(position) == null && mLoader != null) {
            mLoader.setVisibility(View.INVISIBLE);
        }
        mItemList.remove(position);
    }
    @Override
    public int getItemViewType(int position) {
        // Null entries are the loading placeholder; any non-null entry is a review.
        return mItemList.get(position) == null ? VIEW_LOADER : VIEW_ITEM;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than VIEW_ITEM gets the loader layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
            viewHolder = ReviewViewHolder.newInstance(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loader_more, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReviewsAdapter.ReviewViewHolder) {
            ReviewsAdapter.ReviewViewHolder viewHolder = (ReviewsAdapter.ReviewViewHolder) holder;

            ReviewEntity item = mItemList.get(position);

            viewHolder.name.setText(item.name);
            viewHolder.comment.setText(item.comment);
            viewHolder.date.setText(item.date);

            Helper.loadImage(mContext, item.avatar, viewHolder.avatar);

            // Each of the five stars is set on every bind so a recycled holder does not keep the
            // previous review's stars. For example, rating 3 fills stars 1 to 3 and empties 4 and
            // 5, rating 0 or below leaves all empty, and rating above 5 fills all five.
            if(item.rating >= 1)    viewHolder.star_1.setImageResource(R.drawable.ic_review_star);
            else                    viewHolder.star_1.setImageResource(R.drawable.ic_review_nostar);

            if(item.rating >= 2)    viewHolder.star_2.setImageResource(R.drawable.ic_review_star);
            else                    viewHolder.star_2.setImageResource(R.drawable.ic_review_nostar);

            if(item.rating >= 3)    viewHolder.star_3.setImageResource(R.drawable.ic_review_star);
            else                    viewHolder.star_3.setImageResource(R.drawable.ic_review_nostar);

            if(item.rating >= 4)    viewHolder.star_4.setImageResource(R.drawable.ic_review_star);
            else                    viewHolder.star_4.setImageResource(R.drawable.ic_review_nostar);

            if(item.rating >= 5)    viewHolder.star_5.setImageResource(R.drawable.ic_review_star);
            else                    viewHolder.star_5.setImageResource(R.drawable.ic_review_nostar);

            viewHolder.comment.setTypeface(mFontRobotoLight);
            viewHolder.date.setTypeface(mFontRobotoLight);
        } else {
            ((ReviewsAdapter.ProgressViewHolder) holder).loader.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Clears the loading flag, which re-arms the scroll listener for the next trigger at the end
     * of the list.
     */
    public void setLoaded() {
        loading = false;
    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Declared as an inner class rather than static so its constructor can write the adapter's
     * mLoader field.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView loader;

        public ProgressViewHolder(View v) {
            super(v);
            loader = (AVLoadingIndicatorView) v.findViewById(R.id.loader);
            // The indicator starts hidden and becomes visible only when onBindViewHolder binds
            // this holder.
            loader.setVisibility(View.GONE);
            mLoader = loader;
        }
    }

    /**
     * Looks up the avatar, text views and five star images once so binding does not search the
     * view tree again.
     */
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, comment;
        RoundedImageView avatar;
        ImageView star_1, star_2, star_3, star_4, star_5;

        public static ReviewViewHolder newInstance(View itemView) {
            return new ReviewViewHolder(itemView);
        }

        public ReviewViewHolder(View itemView) {
            super(itemView);

            avatar = (RoundedImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            comment = (TextView) itemView.findViewById(R.id.comment);

            star_1 = (ImageView) itemView.findViewById(R.id.star_1);
            star_2 = (ImageView) itemView.findViewById(R.id.star_2);
            star_3 = (ImageView) itemView.findViewById(R.id.star_3);
            star_4 = (ImageView) itemView.findViewById(R.id.star_4);
            star_5 = (ImageView) itemView.findViewById(R.id.star_5);
        }
    }
}
