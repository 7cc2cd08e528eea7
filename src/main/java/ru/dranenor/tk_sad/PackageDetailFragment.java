/*
 * Loads a package's tracking events by track id and shows them in a swipe-to-refresh list. An
 * empty result shows a block with a button that opens the catalog. The onLoaded flag lets one
 * request run per visible period: loadData sets it, and onPause and a pull gesture clear it. The
 * adapter is made on the first list-showing reply and refilled on later ones. Replies that arrive
 * after detach are ignored.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PackageDetailFragment extends AbstractFragment {

    private onCompleteLoading completeLoading;
    public interface onCompleteLoading {
        void onResFalse(int code, String error);
        void onError();
    }

    private Context mContext;
    private String mTrackId;
    /**
     * The flag is true once a request has been sent since the last pause or pull, and it makes
     * further loadData calls do nothing.
     */
    private boolean onLoaded = false;

    private AVLoadingIndicatorView mLoader;
    private LinearLayout mBlockEmpty;
    private ListView mList;
    private SwipeRefreshLayout mSwipeRefresh;
    private PackageDetailAdapter mAdapter;
    private Typeface mfontRobotoLight;

    // newInstance constructor for creating fragment with arguments
    public static PackageDetailFragment newInstance(String trackId) {
        PackageDetailFragment fragment = new PackageDetailFragment();
        Bundle args = new Bundle();
        args.putString("track_id", trackId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // This is null when the fragment was built without newInstance.
        mTrackId = getArguments().getString("track_id");
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public void onResume() {
        super.onResume();
        // запускаем загрузку новых данных, если ранее они не загружались
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // сбрасываем флаг загрузки
        onLoaded = false;
    }

    @Override
    protected void loadData() {
        // The flag is set before the request is sent, so a call made while the request is in
        // flight is also skipped.
        if (onLoaded) {
            return;
        } else {
            onLoaded = true;
        }
        SystemApi mSystemApi = ApiHttp.getInstance().getApi().create(SystemApi.class);
        mSystemApi.packageDetail(mToken, mTrackId).enqueue(new Callback<ResponsePackageDetail>() {
            @Override
            public void onResponse(Response<ResponsePackageDetail> response, Retrofit retrofit) {
                // A late reply after detach leaves the views and the host alone.
                if (!isAdded()) {
                    return;
                }
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                ResponsePackageDetail res = response.body();
                if (res != null && res.status) {
                    // проверяем, есть ли записи
                    if (res.list.size() == 0 && !mSwipeRefresh.isRefreshing()) {
                        mList.setVisibility(View.GONE);
                        mBlockEmpty.setVisibility(View.VISIBLE);
                    } else {
                        // A non-empty reply hides an empty block left over from an earlier load.
                        if (res.list.size() > 0) mBlockEmpty.setVisibility(View.GONE);
                        // создаем адаптер для данных
                        if (mAdapter == null) {
                            mAdapter = new PackageDetailAdapter(mContext, res.list);
                            mList.setAdapter(mAdapter);
                        } else {
                            mAdapter.clear();
                            mAdapter.addAll(res.list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (res != null) {
                    completeLoading.onResFalse(res.code, res.message);
                } else {
                    completeLoading.onError();
                }
                // Every reply with a body stops the pull spinner, including the refusal and error
                // branches.
                mSwipeRefresh.setRefreshing(false);
            }
            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mLoader.setVisibility(View.GONE);
                mSwipeRefresh.setRefreshing(false);
                // Unlike a reply, a failure leaves the list hidden.
                completeLoading.onError();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            // A host without the interface fails when the fragment attaches.
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_list, container, false);
        // обновление данных свайпом сверху вниз
        mSwipeRefresh = layout.findViewById(R.id.refresh);
        mSwipeRefresh.setColorSchemeResources(
                R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // запускаем загрузку новых данных принудительно
                onLoaded = false;
                loadData();
            }
        });
        mList = layout.findViewById(R.id.list);
        mLoader = layout.findViewById(R.id.loader);
        mBlockEmpty = layout.findViewById(R.id.block_empty);
        TextView empty_header = layout.findViewById(R.id.empty_text);
        empty_header.setTypeface(mfontRobotoLight);
        Button empty_button = layout.findViewById(R.id.empty_button);
        empty_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GlobalCatalogActivity.class);
                // The catalog opens from the empty block's button.
                Helper.goActivity(mActivity, intent);
            }
        });
        return layout;
    }
}
