/*
 * Shows the top-level category list with pull-to-refresh. onCreateView builds one empty
 * CatsAdapter and wires the swipe gesture. Both loadData and a swipe call updateData, which
 * fetches the categories and swaps them into that same adapter. Every outcome stops the refresh
 * spinner, and errors and taps go to the host activity through onCompleteLoading, which onAttach
 * requires. mContext is set in onCreate, before onCreateView uses it for the adapter.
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

public class CatsFragment extends AbstractFragment {

    private Context mContext;
    /**
     * Created once per view and refilled by swapData, so refreshes keep the same adapter on the
     * list.
     */
    private CatsAdapter mAdapter;
    private ListView mList;
    private AVLoadingIndicatorView mLoader;
    /**
     * Kept as a field so every response path can stop its spinner.
     */
    private SwipeRefreshLayout refresh;

    private CatsFragment.onCompleteLoading completeLoading;

    public static CatsFragment newInstance() {
        return new CatsFragment();
    }

    @Override
    protected void loadData(){
        // Initial loads and swipe refreshes share one request path.
        this.updateData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            completeLoading = (CatsFragment.onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    /**
     * Uses the views from onCreateView, so it must not run before them. The isAdded guards cover
     * responses that arrive after the fragment has been detached.
     */
    protected void updateData() {
        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .getCats(this.mToken)
                .enqueue(new Callback<ResponseCats>() {
                    @Override
                    public void onResponse(Response<ResponseCats> response, Retrofit retrofit) {
                        if (!isAdded()) return;
                        mLoader.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);

                        ResponseCats model = response.body();
                        if (model != null && model.status) {
                            // The refresh spinner must be stopped on every outcome. A null body
                            // (an HTTP error status) is handled as a failure.
                            mAdapter.swapData(model.list);
                            refresh.setRefreshing(false);
                        } else if (model != null) {
                            refresh.setRefreshing(false);
                            completeLoading.onResFalse(model.code, model.message);
                        } else {
                            // Reuses the failure path; onFailure never reads its argument, so null
                            // is accepted.
                            onFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (!isAdded()) return;
                        // This path is also reached from a null body, where the list has already
                        // been made visible before the loader is hidden.
                        refresh.setRefreshing(false);
                        mLoader.setVisibility(View.GONE);
                        completeLoading.onError();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        mList = (ListView)rootView.findViewById(R.id.list);
        mLoader = (AVLoadingIndicatorView)rootView.findViewById(R.id.loader);

        refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);
        // These three colours cycle in the spinner while a refresh runs.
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

        // Starts empty; the first successful response fills it through swapData.
        this.mAdapter = new CatsAdapter(this.mContext, new ArrayList<CatEntity>());
        mList.setAdapter(this.mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CatEntity item = (CatEntity)parent.getItemAtPosition(position);
                completeLoading.onClickCat(item);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, which hands it to the adapter.
        this.mContext = this.getActivity();
    }

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String msg);
        void onClickCat(CatEntity entity);
    }

}
