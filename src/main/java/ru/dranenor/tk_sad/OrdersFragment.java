/*
 * Fetches the user's orders with the inherited token and shows them in a swipe-to-refresh list.
 * Tapping a row hands its order to the host activity. The first load and each pull gesture both go
 * through updateData. The adapter is created empty in onCreateView, and swapData refills it from
 * each successful reply. Both callbacks return early once the fragment is detached, so late
 * replies touch neither the views nor the host.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class OrdersFragment extends AbstractFragment {

    private onCompleteLoading completeLoading;
    public interface onCompleteLoading {
        void onResFalse(int code, String error);
        void onError();
        void onClickOrder(OrderEntity item);
    }

    private Context mContext;

    private OrdersAdapter mAdapter;
    private AVLoadingIndicatorView mLoader;
    private ListView mList;
    private SwipeRefreshLayout refresh;

    // newInstance constructor for creating fragment with arguments
    public static OrdersFragment newInstance() {
        // No arguments are needed, because the token is inherited.
        return new OrdersFragment();
    }

    @Override
    protected void loadData() {
        // The first load and the pull-to-refresh share one request path.
        updateData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    protected void updateData() {
        SystemApi mSystemApi = ApiHttp.getInstance().getApi().create(SystemApi.class);
        mSystemApi.getOrders(mToken).enqueue(new Callback<ResponseOrders>() {
            @Override
            public void onResponse(Response<ResponseOrders> response, Retrofit retrofit) {
                // A reply that arrives after detach is dropped, since the views and host may be
                // gone.
                if (!isAdded()) {
                    return;
                }
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                ResponseOrders res = response.body();
                // The refresh spinner is stopped on every outcome; a null body (an HTTP error
                // status) is handled as a failure.
                if (res != null && res.status) {
                    // swapData clears the adapter and adds every item, so rows from the previous
                    // load do not remain.
                    mAdapter.swapData(res.list);
                    refresh.setRefreshing(false);
                } else if (res != null) {
                    refresh.setRefreshing(false);
                    completeLoading.onResFalse(res.code, res.message);
                } else {
                    // This reuses onFailure with a null throwable, so a null body gets the same
                    // cleanup and onError. onFailure never reads t.
                    onFailure(null);
                }
            }
            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Stopping the spinner here keeps a failed pull from spinning forever.
                refresh.setRefreshing(false);
                mLoader.setVisibility(View.GONE);
                completeLoading.onError();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_list, container, false);
        mList = layout.findViewById(R.id.list);
        mLoader = layout.findViewById(R.id.loader);
        refresh = layout.findViewById(R.id.refresh);
        // The refresh spinner cycles through these three colors.
        refresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
        // связываем адаптер с данными
        mAdapter = new OrdersAdapter(mContext, new ArrayList<OrderEntity>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id)
            {
                // The cast holds because the adapter only holds OrderEntity items.
                OrderEntity item = (OrderEntity) parent.getItemAtPosition(position);
                completeLoading.onClickOrder(item);
            }
        });
        return layout;
    }
}
