/*
 * Loads the user's Russian Post packages from the server into a pull-to-refresh list, with a
 * loader while waiting and an empty-state block with its own text. loadData sends one asynchronous
 * request per cycle, guarded by onLoaded. onResume and the refresh gesture start a request, and
 * onPause re-arms the guard. A successful body creates the adapter once and refills it on later
 * loads. A status-false body or a failure is passed to the host activity through
 * onCompleteLoading, which onAttach requires the activity to implement. Tapping a row opens the
 * package detail screen with the whole PackageEntity.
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

public class MyPackagesFragment extends AbstractFragment {

    private SwipeRefreshLayout mSwipeRefresh;
    private MyPackagesAdapter mAdapter;
    private AVLoadingIndicatorView mLoader;
    private LinearLayout mBlockEmpty;

    private ListView mList;

    /**
     * True from the moment a request is sent until onPause or a pull-to-refresh clears it;
     * loadData returns early while it is set.
     */
    private boolean onLoaded = false;
    private Typeface mfontRobotoLight;
    private Context mContext;
    private onCompleteLoading completeLoading;

    /**
     * Callbacks the host activity must implement; MyPackagesActivity does so by forwarding to its
     * base class.
     */
    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
    }

    public static MyPackagesFragment newInstance() {
        return new MyPackagesFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onPause clears onLoaded, every resume fetches the list again.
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
        // mToken comes from AbstractFragment and is the only argument the packages endpoint
        // receives.
        Call<ResponsePackages> call = service.getMyPackages(mToken);
        call.enqueue(new Callback<ResponsePackages>() {
            @Override
            public void onResponse(Response<ResponsePackages> response, Retrofit retrofit) {
                // Done before inspecting the body, so the loader disappears and the list shows
                // even when the server reports an error.
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                ResponsePackages json = response.body();
                if (json != null && json.status) {
                    // Returning here also skips the setRefreshing(false) at the end of the method.
                    if (!isAdded()) return;

                    // Если список пустой то показывает блок
                    if (json.list.size() == 0 && !mSwipeRefresh.isRefreshing()) {
                        // Example: a first load with zero packages hides the list and shows the
                        // empty block with the Russian Post text.
                        mList.setVisibility(View.GONE);
                        mBlockEmpty.setVisibility(View.VISIBLE);
                    }
                    else {
                        // This branch is also reached with zero items during pull-to-refresh. Then
                        // the empty block keeps its visibility and the adapter is cleared to zero
                        // rows.
                        if (json.list.size() > 0) mBlockEmpty.setVisibility(View.GONE);
                        // The first successful load creates the adapter; later loads reuse it by
                        // clearing and re-adding all items.
                        if (mAdapter == null) {
                            mAdapter = new MyPackagesAdapter(mContext, json.list);
                            mList.setAdapter(mAdapter);
                        } else  {
                            mAdapter.clear();
                            mAdapter.addAll(json.list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (json != null) {
                    // Status false is reported with the server code and message; a null body (an
                    // HTTP error status) as an error.
                    completeLoading.onResFalse(json.code, json.message);
                } else {
                    completeLoading.onError();
                }
                // Stops the refresh spinner after each handled response.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t) {
                // Network or conversion failure: list visibility is not touched and the activity
                // is told to show an error.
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
                // Clearing the guard makes loadData send a new request even after a finished load.
                onLoaded = false;
                loadData();
            }
        });

        mList = (ListView)view.findViewById(R.id.list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PackageEntity pack = (PackageEntity) parent.getItemAtPosition(position);

                // Unlike the orders list, the whole package object is handed to the detail screen
                // rather than just an id.
                Helper.goActivity(mActivity, PackageDetailActivity.getMyIntent(mContext, pack));
            }
        });

        mLoader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);
        mBlockEmpty = (LinearLayout)view.findViewById(R.id.block_empty);


        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        // The font was loaded in onCreate, which runs before onCreateView.
        emptyText.setTypeface(mfontRobotoLight);
        // Overrides the layout's default empty text for this list.
        emptyText.setText("Здесь отобразится история движения Ваших посылок отправленных через\n Почту России");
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
