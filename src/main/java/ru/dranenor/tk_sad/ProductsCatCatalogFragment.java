/*
 * Loads a category's products page by page into a ProductsAdapter, with an optional price range
 * and sort filters. The filters travel from the launching intent through newInstance into the
 * fragment arguments, which onCreate unpacks. loadData fetches the first page, builds a fresh
 * adapter, applies the saved grid or list choice and passes any filter params to the hosting
 * CatCatalogActivity. Scrolling near the end calls onLoadMore, which appends a null loader row,
 * fetches the next page, replaces the loader with the new products and calls setLoaded to re-arm
 * paging. The host activity must implement onCompleteLoading.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ProductsCatCatalogFragment extends AbstractFragment implements ProductsAdapter.OnLoadMoreListener {
    private Context mContext;
    private Long mCat;

    private ProductsAdapter mAdapter;
    private RecyclerView mGrid;
    private AVLoadingIndicatorView mLoader;

    private onCompleteLoading completeLoading;
    /**
     * The page number sent to the API starts at 1 in the constructor and only ever increases, in
     * onLoadMore.
     */
    private int mPage;

    private HorizontalSpaceItemDecoration mHorizontalDecoration;
    private VerticalSpaceItemDecoration mVerticalDecoration;
    private int mCostMin;
    private int mCostMax;
    private String mSort;
    /**
     * Passed to the API as its ordering argument next to mSort, and may be null.
     */
    private String mO;

    public ProductsCatCatalogFragment() {
        mPage = 1;
    }

    public static ProductsCatCatalogFragment newInstance(long id, Intent intent) {
        ProductsCatCatalogFragment fragment = new ProductsCatCatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("cat", id);

        // Cost extras arrive as strings and are parsed here: a missing one becomes 0, but a
        // non-numeric one throws NumberFormatException.
        String costMin = intent.getStringExtra("cost_min");
        String costMax = intent.getStringExtra("cost_max");

        bundle.putInt("cost_min", Integer.parseInt(costMin == null ? "0" : costMin));
        bundle.putInt("cost_max", Integer.parseInt(costMax == null ? "0" : costMax));
        bundle.putString("sort", intent.getStringExtra("sort"));
        bundle.putString("o", intent.getStringExtra("o"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bundle = getArguments();
        mCat = bundle.getLong("cat");

        mCostMin = bundle.getInt("cost_min");
        mCostMax = bundle.getInt("cost_max");
        mSort = bundle.getString("sort");
        mO = bundle.getString("o", null);
    }

    @Override
    protected void loadData() {
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        String price = null;
        // A price filter is sent only when a maximum is set, as "min-max": cost_min 100 and
        // cost_max 500 give "100-500". With a maximum of 0, null is sent and the minimum is
        // ignored.
        if (mCostMax != 0) price = mCostMin + "-" + mCostMax;
        Call<ResponseProducts> call = api.getProdsCatCatalog(
                mToken,
                mCat,
                mO,
                mSort,
                price,
                mPage,
                "ru.dranenor.tk_sad"
        );

        call.enqueue(new Callback<ResponseProducts>() {
            @Override
            public void onResponse(Response<ResponseProducts> response, Retrofit retrofit) {
                // Drops the result if the fragment was detached while the request ran, because its
                // views and host are then no longer usable.
                if (!isAdded()) return;

                mLoader.setVisibility(View.GONE);
                mGrid.setVisibility(View.VISIBLE);
                ResponseProducts resProducts = response.body();

                if (resProducts != null && resProducts.status) {
                    // A successful first-page load wraps the response's own list in a new adapter,
                    // and later pages are appended to that list.
                    mAdapter = new ProductsAdapter(ProductsCatCatalogFragment.this, resProducts.list);
                    // Scroll paging is wired up before the saved view mode is applied; setViewGrid
                    // and setViewList re-attach it whenever they change the mode.
                    mAdapter.setOnScrollList(mGrid);
                    mAdapter.setOnLoadMoreListener(ProductsCatCatalogFragment.this);
                    mGrid.setAdapter(mAdapter);

                    // The "view_catalog" option defaults to "grid", and any other stored value
                    // selects the list.
                    String orientation = Helper.getOption(mActivity, "view_catalog", "grid");
                    if (orientation.equals("grid")) {
                        setViewGrid();
                    } else {
                        setViewList();
                    }

                    // Only non-empty filter params are forwarded, and the host must then be a
                    // CatCatalogActivity for the cast to succeed.
                    if (resProducts.params != null && resProducts.params.size() > 0) {
                        ((CatCatalogActivity)mActivity).updateFilter(resProducts.params);
                    }

                } else {
                    // With a null body neither callback is called, so only the loader is hidden.
                    if (resProducts != null)
                        completeLoading.onResFalse(resProducts.code, resProducts.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) return;
                mLoader.setVisibility(View.GONE);
                completeLoading.onError();
            }
        });
    }

    @Override public void onLoadMore() {
        mPage++;
        // A null entry is the adapter's loader row; it is appended and announced at the end so the
        // loader shows while the next page loads.
        mAdapter.addItem(null);
        mAdapter.notifyItemInserted(mAdapter.getItemCount()-1);

        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        String price = null;
        if (mCostMax != 0) price = mCostMin + "-" + mCostMax;
        Call<ResponseProducts> call = api.getProdsCatCatalog(
                mToken,
                mCat,
                mO,
                mSort,
                price,
                mPage,
                "ru.dranenor.tk_sad"
        );

        call.enqueue(new Callback<ResponseProducts>() {
            @Override
            public void onResponse(Response<ResponseProducts> response, Retrofit retrofit) {
                ResponseProducts resProducts = response.body();

                if (resProducts != null && resProducts.status) {
                    // After removing the trailing loader, getItemCount equals the loader's old
                    // index, which is why that value is notified. With 10 products plus the loader
                    // (11 items), index 10 is removed and 10 is notified.
                    mAdapter.removeItem(mAdapter.getItemCount()-1);
                    mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                    for (ProductEntity p : resProducts.list) {
                        mAdapter.addItem(p);
                        mAdapter.notifyItemInserted(mAdapter.getItemCount()-1);
                    }
                    // Re-arms the scroll trigger for the next page.
                    mAdapter.setLoaded();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                completeLoading.onError();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity becomes the callback target, and a host that does not implement
            // onCompleteLoading fails at attach time with a descriptive message.
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
        void onClickProduct(ProductEntity product);
    }

    public void setViewList() {
        // Returns early when no data has loaded yet or the list is already showing.
        if (mAdapter == null || !mAdapter.isGrid()) return; // не нужно перенастраивать
        // The horizontal spacing only serves grid columns, so list mode removes it and setViewGrid
        // recreates it.
        if (mHorizontalDecoration != null) {
            mGrid.removeItemDecoration(mHorizontalDecoration);
            mHorizontalDecoration = null;
        }

        mGrid.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter.setListView();
        mAdapter.notifyDataSetChanged();
        // Old scroll listeners hold the previous layout manager, so they are cleared before
        // setOnScrollList attaches one for the new mode.
        mGrid.clearOnScrollListeners();
        mAdapter.setOnScrollList(mGrid);
    }

    public void setViewGrid() {
        if (mAdapter == null || mAdapter.isGrid()) return; // не нужно перенастраивать

        if (mHorizontalDecoration == null) {
            mHorizontalDecoration = new HorizontalSpaceItemDecoration(Helper.dpToPx(mContext, 3));
            mGrid.addItemDecoration(mHorizontalDecoration);
        }

        // Two columns, matching the adapter's span sizes of 1 per product and 2 for the loader.
        mGrid.setLayoutManager(new GridLayoutManager(mContext, 2));
        mAdapter.setGridView();
        mAdapter.notifyDataSetChanged();
        mGrid.clearOnScrollListeners();
        mAdapter.setOnScrollList(mGrid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_products, container, false);

        mLoader = (AVLoadingIndicatorView) v.findViewById(R.id.loader);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        // Pull-to-refresh is turned off on this screen.
        refresh.setEnabled(false);

        mGrid = (RecyclerView) v.findViewById(R.id.list);

        // Starting in grid with both spacings matches the adapter's initial grid mode, and because
        // mHorizontalDecoration is already set, setViewGrid never adds it a second time.
        mVerticalDecoration = new VerticalSpaceItemDecoration(Helper.dpToPx(mContext, 3));
        mHorizontalDecoration = new HorizontalSpaceItemDecoration(Helper.dpToPx(mContext, 3));

        mGrid.addItemDecoration(mVerticalDecoration);
        mGrid.addItemDecoration(mHorizontalDecoration);
        mGrid.setLayoutManager(new GridLayoutManager(mContext, 2));

        ItemClickSupport.addTo(mGrid).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // getItem returns null for the loader row, so taps on it are ignored.
                        ProductEntity product = mAdapter.getItem(position);
                        if (product != null) {
                            completeLoading.onClickProduct(product);
                        }
                    }
                }
        );

        return v;
    }
}
