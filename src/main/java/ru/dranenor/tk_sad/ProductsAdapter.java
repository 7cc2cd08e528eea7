/*
 * Backs a RecyclerView of products that shows either a two-column grid or a one-column list and
 * grows page by page. A null entry in the item list stands for a trailing loading row:
 * getItemViewType maps it to VIEW_LOADER, onCreateViewHolder builds a ProgressViewHolder for it,
 * and in grid mode the span lookup stretches it across both columns. setOnScrollList attaches a
 * scroll listener that calls onLoadMore near the end and then blocks further calls until setLoaded
 * clears the loading flag. The owner must set the mode before calling setOnScrollList, because the
 * layout manager cast depends on isGrid.
 */
package ru.dranenor.tk_sad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The loader of this adapter's last ProgressViewHolder.
     */
    private AVLoadingIndicatorView mLoader;
    /**
     * Passed as the first argument to Helper.loadImageAnim for each product image.
     */
    private final Fragment mContext;
    /**
     * The constructor keeps the caller's own list, so swapData, addItem and removeItem change that
     * list too; it may hold null entries for the loader row.
     */
    private ArrayList<ProductEntity> mItemList;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment onLoadMore is fired until setLoaded is called, which stops the scroll
     * listeners from firing it again while a page is in flight.
     */
    private boolean loading;

    private boolean isGrid;

    public final int VIEW_ITEM = 1;
    public final int VIEW_ITEM_LIST = 2;
    public final int VIEW_LOADER = 0;

    /**
     * In grid mode, loading starts this many positions before the end: with 20 items, last visible
     * position 17 gives 20 <= 17 + 3, so onLoadMore fires.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;

    /**
     * Starts in grid mode, matching the two-column GridLayoutManager that the fragments install
     * first.
     */
    public ProductsAdapter(Fragment context, ArrayList<ProductEntity> items) {
        isGrid = true;
        this.mContext = context;
        mItemList = items;
    }

    public void swapData(ArrayList<ProductEntity> items) {
        mItemList.clear();
        mItemList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only flips the flag; the caller must also swap the layout manager and rerun setOnScrollList,
     * as setViewList in the catalog fragment does.
     */
    public void setListView() {
        isGrid = false;
    }

    public void setGridView() {
        isGrid = true;
    }

    public void setOnScrollList(RecyclerView mList) {
        // The mode decides which layout manager type is cast here, so isGrid must agree with the
        // manager the RecyclerView actually has, or the cast throws ClassCastException.
        if (isGrid) {
            final GridLayoutManager gridManager = (GridLayoutManager) mList.getLayoutManager();

            // Products take one of the two columns, and the loader row takes both so it spans the
            // full width.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case VIEW_ITEM:
                            return 1;
                        case VIEW_LOADER:
                            return 2;
                    }
                    return -1;
                }
            });

            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recycler, int dx, int dy) {
                    super.onScrolled(recycler, dx, dy);
                    totalItemCount = gridManager.getItemCount();
                    lastVisibleItem = gridManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so nothing more triggers until
                        // setLoaded.
                        loading = true;
                    }

                }
            });
        } else {
            final LinearLayoutManager listManager = (LinearLayoutManager) mList.getLayoutManager();
            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recycler, int dx, int dy) {
                    super.onScrolled(recycler, dx, dy);
                    totalItemCount = listManager.getItemCount();
                    lastVisibleItem = listManager.findLastVisibleItemPosition();
                    // List mode triggers only when the last item is visible: with 20 items,
                    // lastVisibleItem 19 gives 20 <= 20.
                    if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }

                }
            });
        }
    }

    /**
     * Returns null for out-of-range positions and also for the loader row, so click handlers can
     * ignore taps on the loader.
     */
    public ProductEntity getItem(int position) {
        if ((mItemList.size() == 0) || (position > mItemList.size() - 1) || position < 0) {
            return null;
        } else {
            return mItemList.get(position);
        }
    }

    public void addItem(ProductEntity p) {
        mItemList.add(p);
    }

    /**
     * When the removed entry is the null loader row, this first hides the most recently created
     * ProgressViewHolder's indicator; callers send notifyItemRemoved themselves.
     */
    public void removeItem(int position) {
        if (mItemList.get(position) == null) {
            if (mLoader != null) mLoader.setVisibility(View.INVISIBLE);
        }
        mItemList.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (mItemList.get(position) == null) {
            return VIEW_LOADER;
        } else {
            // Non-null entries pick their layout from the current mode.
            return isGrid ? VIEW_ITEM : VIEW_ITEM_LIST;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder vh;
        View v;

        // Grid and list types share ProductViewHolder because both layouts expose the same view
        // ids; any other type gets the loader layout.
        if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid_product, parent, false);
            vh = ProductViewHolder.newInstance(v);
        } else if (viewType == VIEW_ITEM_LIST) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_product, parent, false);
            vh = ProductViewHolder.newInstance(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loader_more, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            ProductEntity product = mItemList.get(position);

            // Any active value other than 1 shows the inactive overlay.
            if (product.active == 1) {
                productViewHolder.no_active.setVisibility(View.GONE);
            } else {
                productViewHolder.no_active.setVisibility(View.VISIBLE);
            }// конец участка кода, отвечающего за статус продукта активен или нет на сайте

            String pathImage;

            // Grid rows use the small image and list rows the medium one, but a non-null img
            // overrides both.
            if (isGrid) {
                pathImage = product.img_small;
            } else {
                pathImage = product.img_med;
            }

            if (product.img != null) {
                pathImage = product.img;
            }

            Helper.loadImageAnim(mContext, pathImage, productViewHolder.image, productViewHolder.loader);

            productViewHolder.price.setText(product.cost + " руб.");

            // Mark 1 shows the new badge and mark 2 the old badge; any other mark shows neither.
            productViewHolder.status_new.setVisibility(product.mark == 1 ? View.VISIBLE : View.GONE);
            productViewHolder.status_old.setVisibility(product.mark == 2 ? View.VISIBLE : View.GONE);
            productViewHolder.status_lux.setVisibility(product.lux == 1 ? View.VISIBLE : View.GONE);

        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // Loader rows become visible when bound, since ProgressViewHolder creates them hidden.
            progressViewHolder.loader.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Must be called after each page is appended, or the scroll listeners never request another
     * page.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public boolean isGrid() {
        return isGrid;
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView status_new;
        TextView status_old;
        TextView status_lux;
        ImageView image;
        View no_active;
        AVLoadingIndicatorView loader;

        public static ProductViewHolder newInstance(View v) {
            return new ProductViewHolder(v);
        }


        public ProductViewHolder(View itemView) {
            super(itemView);
            price = (TextView) itemView.findViewById(R.id.price);
            image = (ImageView) itemView.findViewById(R.id.image);
            no_active = itemView.findViewById(R.id.no_active);
            status_new = (TextView) itemView.findViewById(R.id.status_new);
            status_old = (TextView) itemView.findViewById(R.id.status_old);
            status_lux = (TextView) itemView.findViewById(R.id.status_lux);
            loader = (AVLoadingIndicatorView) itemView.findViewById(R.id.loader);
        }
    }

    /**
     * Inner class rather than static so its constructor can write the enclosing adapter's mLoader.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView loader;

        public ProgressViewHolder(View view) {
            super(view);
            loader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);
            loader.setVisibility(View.GONE);
            // Records this loader in the adapter's field so removeItem can hide it.
            mLoader = loader;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
