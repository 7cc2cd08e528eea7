/*
 * Shows every product of one category in a two-column grid with pull-to-refresh and no paging.
 * onCreateView creates an empty ProductsAdapter and wires the refresh gesture to updateData, which
 * loadData also calls. Each successful response refills that same adapter through swapData.
 * Failures, unsuccessful responses and product taps go to the host activity through
 * onCompleteLoading, which the host must implement.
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

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ProductsFragment extends AbstractFragment {
    private Context mContext;
    private Long mCat;

    private ProductsAdapter mAdapter;
    private RecyclerView mGrid;
    private AVLoadingIndicatorView mLoader;

    private onCompleteLoading completeLoading;
    private SwipeRefreshLayout refresh;

    public static ProductsFragment newInstance(long id) {
        ProductsFragment fragment = new ProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("cat", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadData() {
        updateData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the callback interface fails here at attach time.
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bundle = getArguments();
        // The category id comes from the arguments set by newInstance, so the fragment must be
        // created through it.
        mCat = bundle.getLong("cat");
    }

    protected void updateData() {
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        // Fetches the whole category in one request, with no page parameter.
        Call<ResponseProducts> call = api.getProducts(mToken, mCat, "ru.dranenor.tk_sad");
        call.enqueue(new Callback<ResponseProducts>() {
            @Override
            public void onResponse(Response<ResponseProducts> response, Retrofit retrofit) {
                mLoader.setVisibility(View.GONE);
                mGrid.setVisibility(View.VISIBLE);
                ResponseProducts resProducts = response.body();

                if (resProducts != null && resProducts.status) {
                    // Replaces the adapter's contents in place, so the RecyclerView keeps the same
                    // adapter across refreshes.
                    mAdapter.swapData(resProducts.list);
                    // Stops the refresh spinner whether this load came from the gesture or from
                    // loadData.
                    refresh.setRefreshing(false);
                } else {
                    // A null body (an HTTP error status) is handled as a failure.
                    if (resProducts != null) {
                        refresh.setRefreshing(false);
                        completeLoading.onResFalse(resProducts.code, resProducts.message);
                    } else {
                        // Passes null as the Throwable so the spinner, the loader and the error
                        // callback are handled in one place.
                        onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                refresh.setRefreshing(false);
                mLoader.setVisibility(View.GONE);
                completeLoading.onError();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_products, container, false);

        mLoader = (AVLoadingIndicatorView) v.findViewById(R.id.loader);

        refresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3
        );

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                ProductsFragment.this.updateData();
            }
        });

        mGrid = (RecyclerView) v.findViewById(R.id.list);

        // Starts empty and is filled by the first response. No scroll listener is attached, so
        // onLoadMore is never triggered here.
        mAdapter = new ProductsAdapter(this, new ArrayList<ProductEntity>());

        mGrid.addItemDecoration(new VerticalSpaceItemDecoration(Helper.dpToPx(mContext, 3)));
        mGrid.addItemDecoration(new HorizontalSpaceItemDecoration(Helper.dpToPx(mContext, 3)));

        mGrid.setAdapter(mAdapter);
        // Two columns, matching the adapter's default grid mode.
        mGrid.setLayoutManager(new GridLayoutManager(mContext, 2));

        ItemClickSupport.addTo(mGrid).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        ProductEntity product = mAdapter.getItem(position);
                        completeLoading.onClickProduct(product);
                    }
                }
        );

        return v;
    }

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
        void onClickProduct(ProductEntity product);
    }
}
