/*
 * Loads the user's orders from the server and shows them in a pull-to-refresh list, with a loader
 * while waiting and an empty-state block when there are none. loadData sends one asynchronous
 * request per cycle, guarded by onLoaded. onResume and the refresh gesture start a request, and
 * onPause re-arms the guard. On a successful body the adapter is created once and refilled
 * afterwards. A status-false body or a failure goes to the host activity through
 * onCompleteLoading, which onAttach requires the activity to implement. Tapping a row opens that
 * order's detail screen by its id.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyOrdersFragment extends AbstractFragment {

    private SwipeRefreshLayout mSwipeRefresh;
    private MyOrdersAdapter mAdapter;
    private AVLoadingIndicatorView mLoader;
    private LinearLayout mBlockEmpty;

    private ListView mList;

    /**
     * True from the moment a request is sent until onPause or a pull-to-refresh clears it, so
     * repeated loadData calls in between send nothing.
     */
    private boolean onLoaded = false;
    private Typeface mfontRobotoLight;
    private Context mContext;
    private onCompleteLoading completeLoading;

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type and
     * fails if it does not.
     */
    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
    }

    public static MyOrdersFragment newInstance() {
        return new MyOrdersFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onPause clears onLoaded, every return to this screen fetches the list again.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        onLoaded = false;
    }

    @Override
    protected void loadData() {
        if (onLoaded) return;

        onLoaded = true;
        SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);
        // mToken comes from AbstractFragment and is the only argument the orders endpoint
        // receives.
        Call<ResponseOrders> call = service.getMyOrders(mToken);
        call.enqueue(new Callback<ResponseOrders>() {
            @Override
            public void onResponse(Response<ResponseOrders> response, Retrofit retrofit) {
                // The loader is hidden and the list shown before the body is checked, so this also
                // happens for status-false and null bodies.
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                ResponseOrders json = response.body();
                if (json != null && json.status) {
                    // Returning here also skips the setRefreshing(false) at the end of the method.
                    if (!isAdded()) return;

                    // Если список пустой то показывает блок
                    if (json.list.size() == 0 && !mSwipeRefresh.isRefreshing()) {
                        // Example: a first load that returns zero orders hides the list and shows
                        // the empty block instead.
                        mList.setVisibility(View.GONE);
                        mBlockEmpty.setVisibility(View.VISIBLE);
                    }
                    else {
                        // This branch is also reached with zero items during pull-to-refresh. In
                        // that case the empty block keeps its current visibility and the adapter
                        // is cleared to zero rows.
                        if (json.list.size() > 0) mBlockEmpty.setVisibility(View.GONE);
                        // The first successful load creates the adapter; later loads clear and
                        // refill the same one, so the ListView keeps its adapter.
                        if (mAdapter == null) {
                            mAdapter = new MyOrdersAdapter(mContext, json.list);
                            mList.setAdapter(mAdapter);
                        } else  {
                            mAdapter.clear();
                            mAdapter.addAll(json.list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (json != null) {
                    // A body with status false goes to the host activity; a null body (an HTTP
                    // error status) is reported as an error.
                    completeLoading.onResFalse(json.code, json.message);
                } else {
                    completeLoading.onError();
                }
                // Stops the refresh spinner after each handled response.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t) {
                // Network or conversion failure: list visibility is left as it was and the
                // activity is told to show an error.
                mLoader.setVisibility(View.GONE);
                mSwipeRefresh.setRefreshing(false);
                completeLoading.onError();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            completeLoading = (onCompleteLoading) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Настройка Swipe
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the guard forces a new request even if a load has already finished.
                onLoaded = false;
                loadData();
            }
        });

        mList = (ListView)view.findViewById(R.id.list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderEntity order = (OrderEntity) parent.getItemAtPosition(position);

                Helper.goActivity(mActivity, OrderDetailActivity.getMyIntent(mContext, order.id));
            }
        });

        mLoader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);
        mBlockEmpty = (LinearLayout)view.findViewById(R.id.block_empty);

        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        // onCreate runs before onCreateView, so the font is already loaded here.
        emptyText.setTypeface(mfontRobotoLight);
        Button emptyButton = (Button) view.findViewById(R.id.empty_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button sends the user to the global catalog.
                Helper.goActivity(mActivity, new Intent(mContext, GlobalCatalogActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Light.ttf");
    }
}
