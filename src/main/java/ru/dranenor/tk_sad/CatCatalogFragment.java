/*
 * Shows the categories under one catalog id as a list. newInstance stores the id in the arguments,
 * onCreate reads it back, and onCreateView finds the list and loader views. loadData requests the
 * categories and fills the list. Results and item taps go to the host activity through the
 * onCompleteLoading interface, which onAttach requires the activity to implement. loadData touches
 * the views, so it must run after onCreateView.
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

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CatCatalogFragment extends AbstractFragment {

    /**
     * Host activity captured in onCreate and used as the context for the adapter built on each
     * successful response.
     */
    private Context mContext;

    /**
     * Host activity cast to the callback interface in onAttach; every response outcome and every
     * item tap is reported through it.
     */
    private CatCatalogFragment.onCompleteLoading completeLoading;

    private long mId;

    private ListView mList;
    private AVLoadingIndicatorView mLoader;

    /**
     * The id travels in the arguments bundle so the fragment can be recreated with it; a fragment
     * built any other way has null arguments and onCreate fails.
     */
    public static CatCatalogFragment newInstance(long _id) {
        CatCatalogFragment fragment = new CatCatalogFragment();
        Bundle args = new Bundle();
        args.putLong("id", _id);
        fragment.setArguments(args);
        return fragment;
    }

    protected void loadData(){
        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .getCatCatalog(this.mToken, mId, "ru.dranenor.tk_sad")
                .enqueue(new Callback<ResponseCats>() {
                    @Override
                    public void onResponse(Response<ResponseCats> response, Retrofit retrofit) {
                        // The request returns asynchronously, so the fragment may already be
                        // detached; in that case views and the host are left untouched.
                        if(!isAdded()) return;
                        mLoader.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);

                        ResponseCats model = response.body();
                        // On success a new adapter replaces the old one; an empty list also
                        // triggers onLoadProducts.
                        if (model != null && model.status) {
                            mList.setAdapter(new CatsAdapter(mContext, model.list));
                            if(model.list.size() == 0){
                                completeLoading.onLoadProducts();
                            }
                        } else if(model != null) {
                            completeLoading.onResFalse(model.code, model.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On a transport failure the list stays hidden and the host receives
                        // onError.
                        if(!isAdded()) return;
                        mLoader.setVisibility(View.GONE);
                        completeLoading.onError();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time instead of on the first callback.
            completeLoading = (CatCatalogFragment.onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        mList = (ListView)rootView.findViewById(R.id.list);
        mLoader = (AVLoadingIndicatorView)rootView.findViewById(R.id.loader);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);
        refresh.setEnabled(false);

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
        this.mContext = this.getActivity();
        // getLong yields 0 when the key is absent.
        this.mId = this.getArguments().getLong("id");
    }

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String msg);
        void onClickCat(CatEntity entity);
        void onLoadProducts();
    }

}
