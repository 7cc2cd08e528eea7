/*
 * Lists vendors, fetched with the super key, and lets the user switch to one of them. updateData
 * fills the adapter on first load and on pull-to-refresh. A tap fetches that vendor's token behind
 * a modal progress dialog. Errors and false statuses go to the host through onCompleteLoading, and
 * a new token goes the same way, so the fragment itself stores nothing. The dialog is dismissed in
 * onPause and in each callback.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.ProgressDialog;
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

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VendorsFragment extends AbstractFragment {

    private Context mContext;

    private AVLoadingIndicatorView mLoader;

    private ListView mList;
    private VendorsAdapter mAdapter;
    private SwipeRefreshLayout refresh;

    /**
     * The host activity, cast in onAttach; a host without onCompleteLoading fails with a message
     * naming it.
     */
    private onCompleteLoading completeLoading;

    /**
     * Non-null only while a vendor token request is running and the fragment has not been paused.
     */
    private ProgressDialog mLoadDialog;

    public static VendorsFragment newInstance() {
        return new VendorsFragment();
    }

    public interface onCompleteLoading {
        void onError();

        void onResFalse(int code, String message);

        void onChangeToken(String token, String login);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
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
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Shared by the first load and pull-to-refresh; swapData replaces the list rather than adding
     * to it.
     */
    protected void updateData() {
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        Call<ResponseVendors> call = api.getVendors(mSuperKey);
        call.enqueue(new Callback<ResponseVendors>() {
            @Override
            public void onResponse(Response<ResponseVendors> response, Retrofit retrofit) {
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                ResponseVendors ret = response.body();
                if (ret != null && ret.status) {
                    mAdapter.swapData(ret.list);
                    refresh.setRefreshing(false);
                } else if (ret != null) {
                    refresh.setRefreshing(false);
                    completeLoading.onResFalse(ret.code, ret.message);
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

    /**
     * Blocks the screen with a progress dialog while the token for entity.id is fetched; on
     * success the token and login go to the host.
     */
    protected void onClickVendor(final VendorEntity entity) {
        mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);

        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        Call<ResponseVendorToken> call = api.getVendorToken(mSuperKey, entity.id);
        call.enqueue(new Callback<ResponseVendorToken>() {
            @Override
            public void onResponse(Response<ResponseVendorToken> response, Retrofit retrofit) {
                // The dialog may already have been dismissed and cleared by onPause.
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                ResponseVendorToken ret = response.body();
                if (ret != null && ret.status) {
                    completeLoading.onChangeToken(ret.token, ret.login);
                } else if (ret != null) {
                    completeLoading.onResFalse(ret.code, ret.message);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                completeLoading.onError();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_list, container, false);
        mLoader = fragmentView.findViewById(R.id.loader);

        refresh = fragmentView.findViewById(R.id.refresh);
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

        mList = fragmentView.findViewById(R.id.list);
        // Starts empty so the list is usable before the first answer arrives.
        mAdapter = new VendorsAdapter(mContext, new ArrayList<VendorEntity>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final VendorEntity entity = (VendorEntity) parent.getItemAtPosition(position);
                onClickVendor(entity);
            }
        });
        return fragmentView;
    }
}
