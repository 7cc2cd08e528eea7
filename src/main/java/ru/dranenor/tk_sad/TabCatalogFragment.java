/*
 * Shows one catalog category as a two-column product grid and loads further pages as the user
 * scrolls. The category id comes in through the arguments bundle, and mPage tracks the last page
 * asked for. loadData fetches page one and builds a new adapter, which calls back onLoadMore for
 * each next page. onLoadMore shows a null footer row while its request runs, then swaps it for the
 * new products, or rolls the page back on failure. Product taps go to the host activity through
 * onEvents.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TabCatalogFragment extends AbstractFragment implements ProductsAdapter.OnLoadMoreListener {

    private Context mContext;
    private AVLoadingIndicatorView mLoader;
    private ProductsAdapter mAdapter;
    private RecyclerView mGrid;
    /**
     * Read from the arguments in onCreate and unboxed when passed to getTabProducts.
     */
    private Long mCat;
    /**
     * Last page requested, one-based; onLoadMore raises it before asking and lowers it again if
     * the request fails.
     */
    private int mPage = 1;

    /**
     * The category is stored in the arguments bundle, not a field, so it survives the fragment
     * being recreated; onCreate reads it back.
     */
    public static TabCatalogFragment newInstance(long cat) {
        TabCatalogFragment fragment = new TabCatalogFragment();
        Bundle args = new Bundle();
        args.putLong("cat", cat);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mCat = getArguments().getLong("cat");
    }

    @Override
    protected void loadData() {
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        Call<ResponseProducts> call = api.getTabProducts(mToken, "ru.dranenor.tk_sad", mCat, mPage);
        call.enqueue(new Callback<ResponseProducts>() {
            @Override
            public void onResponse(Response<ResponseProducts> response, Retrofit retrofit) {
                // The answer can arrive after the fragment is detached, when touching its views is
                // no longer valid.
                if (!isAdded()) return;
                mLoader.setVisibility(View.GONE);
                mGrid.setVisibility(View.VISIBLE);
                ResponseProducts ret = response.body();
                // On a null body or false status the loader hides and the grid shows without an
                // adapter.
                if (ret != null && ret.status) {
                    mAdapter = new ProductsAdapter(TabCatalogFragment.this, ret.list);
                    mAdapter.setOnScrollList(mGrid);
                    mAdapter.setOnLoadMoreListener(TabCatalogFragment.this);
                    mGrid.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) return;
                mLoader.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mPage++;
        // placeholder item for the loading footer
        mAdapter.addItem(null);
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        Call<ResponseProducts> call = api.getTabProducts(mToken, "ru.dranenor.tk_sad", mCat, mPage);
        call.enqueue(new Callback<ResponseProducts>() {
            @Override
            public void onResponse(Response<ResponseProducts> response, Retrofit retrofit) {
                ResponseProducts ret = response.body();
                if (ret != null && ret.status) {
                    // After removeItem the count has dropped by one, so getItemCount() is the
                    // footer's old index: with 20 products plus footer, index 20 is removed and
                    // notifyItemRemoved(20) follows.
                    mAdapter.removeItem(mAdapter.getItemCount() - 1);
                    mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                    for (ProductEntity item : ret.list) {
                        mAdapter.addItem(item);
                        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                    }
                    // Ends this load on the adapter so the next page can be asked for.
                    mAdapter.setLoaded();
                } else {
                    // A null body or false status is handled as a failed request; the throwable is
                    // not used.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The footer goes, and the page is asked for again once the user scrolls, not on
                // the layout that the removal itself brings.
                mAdapter.removeItem(mAdapter.getItemCount() - 1);
                mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                // Rolls back the increment from onLoadMore so the retry asks for the same page
                // again.
                mPage--;
                mGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // The listener removes itself, so one scroll re-enables loading once per
                        // failure.
                        if (dy == 0) return;
                        recyclerView.removeOnScrollListener(this);
                        mAdapter.setLoaded();
                    }
                });
            }
        });
    }

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface onEvents {
        void onClickProduct(ProductEntity product);
    }


    private onEvents mOnEvents;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without onEvents fails at attach time with a message naming it, not later on
            // a click.
            mOnEvents = (onEvents)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onEvents");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_products, container, false);
        mLoader = fragmentView.findViewById(R.id.loader);

        SwipeRefreshLayout refresh = fragmentView.findViewById(R.id.refresh);
        // Pull-to-refresh is switched off for these tabs.
        refresh.setEnabled(false);

        mGrid = fragmentView.findViewById(R.id.list);
        mGrid.addItemDecoration(new VerticalSpaceItemDecoration(Helper.dpToPx(mContext, 3)));
        mGrid.addItemDecoration(new HorizontalSpaceItemDecoration(Helper.dpToPx(mContext, 3)));
        mGrid.setLayoutManager(new GridLayoutManager(mContext, 2));

        ItemClickSupport.addTo(mGrid).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        ProductEntity product = mAdapter.getItem(position);
                        mOnEvents.onClickProduct(product);
                    }
                }
        );
        return fragmentView;
    }
}
