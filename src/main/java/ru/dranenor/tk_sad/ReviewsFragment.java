/*
 * Shows the full review list in a one-column RecyclerView and sends load failures to the hosting
 * activity. onAttach requires that activity to implement onCompleteLoading. onCreateView sets up
 * the list and the loader. loadData then requests reviews with mSuperKey and, on a successful
 * reply, puts a new ReviewsAdapter on the list. A reply with a false status goes to onResFalse
 * with its code and message. A null body or a network failure goes to onError.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ReviewsFragment extends AbstractFragment {
    private Context mContext;

    private RecyclerView mList;
    private AVLoadingIndicatorView mLoader;

    private ReviewsAdapter mAdapter;

    private onCompleteLoading completeLoading;

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
    }

    public static ReviewsFragment newInstance() {
        return new ReviewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    protected void loadData() {
        // The request is asynchronous, so the views set up in onCreateView are used only later,
        // inside the callbacks.
        ApiHttp.getInstance().getApi().create(SystemApi.class).getReviews(mSuperKey).enqueue(new Callback<ResponseReviews>() {
            @Override
            public void onResponse(Response<ResponseReviews> response, Retrofit retrofit) {
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);

                ResponseReviews result = response.body();
                if(result != null && result.status) {
                    // If the fragment was detached while the request ran, no adapter is built.
                    if (!isAdded()) return;

                    // The reply's list becomes the adapter's backing list directly.
                    mAdapter = new ReviewsAdapter(mContext, result.list);
                    mList.setAdapter(mAdapter);
                } else {
                    // A null body (an HTTP error status) is reported as an error.
                    if(result != null) {
                        // A false status with a body passes the server's own code and message to
                        // the activity.
                        completeLoading.onResFalse(result.code, result.message);
                    } else {
                        completeLoading.onError();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the list is not made visible; only the loader is hidden before the
                // activity is told.
                mLoader.setVisibility(View.GONE);
                completeLoading.onError();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Any host activity that does not implement onCompleteLoading fails at attach time
            // with a message that names it.
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the product list, and its pull-to-refresh is turned off
        // because this screen has no refresh path.
        View view = inflater.inflate(R.layout.fragment_products, container, false);

        SwipeRefreshLayout mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mRefresh.setEnabled(false);

        mList = (RecyclerView) view.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(mContext));

        mLoader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);

        return view;
    }
}
