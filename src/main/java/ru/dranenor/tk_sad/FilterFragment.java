/*
 * Loads the filter list for a category from the API, shows it through a FilterAdapter and keeps a
 * live result count as the user changes filters. Initial cost bounds and the o string arrive as
 * arguments and go out with the first request. As the adapter's FilterListener, the fragment calls
 * getCountFilter on each change, which cancels the previous count request and updates the send
 * button from the new count. The host activity must implement onCompleteLoading and is cast to
 * FilterActivity to show counts; it receives errors, server refusals and the final selection map
 * when send is tapped.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FilterFragment extends AbstractFragment implements FilterAdapter.FilterListener {
    private RecyclerView mListView;
    private AVLoadingIndicatorView mLoader;
    private FilterAdapter mAdapter;
    private Context mContext;

    private long mCatId;
    private int mCostMin, mCostMax;
    private String mO;

    private LinearLayout mSend, mClean, mButtons;

    // callback
    private onCompleteLoading completeLoading;

    /**
     * Copies cost_min, cost_max and o from the caller's intent into arguments; a missing bound
     * becomes 0, while a non-numeric one makes parseInt throw.
     */
    public static FilterFragment newInstance(long catId, Intent data) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putLong("cat_id", catId);

        String costMin = data.getStringExtra("cost_min");
        String costMax = data.getStringExtra("cost_max");

        args.putInt("cost_min", Integer.parseInt(costMin == null ? "0" : costMin));
        args.putInt("cost_max", Integer.parseInt(costMax == null ? "0" : costMax));
        args.putString("o", data.getStringExtra("o"));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        Bundle args = getArguments();
        mCatId = args.getLong("cat_id");
        mCostMin = args.getInt("cost_min");
        mCostMax = args.getInt("cost_max");
        // o stays null when the argument is absent or was stored as null.
        mO = args.getString("o", null);
    }

    @Override
    protected void loadData() {
        // The request passes costMax before costMin.
        ApiHttp.getInstance().getApi().create(SystemApi.class).getFilters(mToken, mCatId, "ru.dranenor.tk_sad", mCostMax, mCostMin, mO).enqueue(new Callback<ResponseFilters>() {
            @Override
            public void onResponse(Response<ResponseFilters> response, Retrofit retrofit) {
                // The response can arrive after the fragment is detached, when its views and
                // activity are no longer usable, so it is dropped.
                if (!isAdded()) {
                    return;
                }

                mLoader.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mButtons.setVisibility(View.VISIBLE);

                ResponseFilters item = response.body();

                if (item != null && item.status) {
                    // A fresh adapter per successful response; mAdapter stays null until then, and
                    // getCountFilter and the send button read it.
                    mAdapter = new FilterAdapter(item.list, mActivity, FilterFragment.this);

                    mListView.setAdapter(mAdapter);

                    ((FilterActivity) mActivity).setCountFilter(item.count);

                    // The global clean button appears only when more than one filter arrives
                    // already selected.
                    mClean.setVisibility(mAdapter.getSelectedFiltres().size() > 1 ? View.VISIBLE : View.GONE);
                } else if (item != null) {
                    // A null body hides the loader and reports nothing to the host.
                    completeLoading.onResFalse(item.code, item.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                mLoader.setVisibility(View.GONE);

                completeLoading.onError();
            }
        });
    }

    @Override
    public void onClick(FilterEntity item, FilterOptionEntity option) {
        getCountFilter();
    }

    @Override
    public void onClose(FilterEntity item) {
        getCountFilter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time when the host does not implement onCompleteLoading, rather than on
        // the first callback.
        try {
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    /**
     * The count request in flight; replaced on each change so only the latest selection's count is
     * applied.
     */
    private Call<ResponseFilterCount> mLastCall;

    private void getCountFilter() {
        if (mLastCall != null) {
            mLastCall.cancel();
        }

        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);

        // getFilterSelected always includes o, as an empty string when nothing is chosen; cost
        // keys exist only when the range moved, so 0 is sent otherwise.
        HashMap<String, String> filtres = mAdapter.getFilterSelected();

        int costMin = 0;
        int costMax = 0;
        String o = null;

        if (filtres.containsKey("cost_min")) {
            costMin = Integer.parseInt(filtres.get("cost_min"));
        }

        if (filtres.containsKey("cost_max")) {
            costMax = Integer.parseInt(filtres.get("cost_max"));
        }

        if (filtres.containsKey("o")) {
            o = filtres.get("o");
        }

        mLastCall = api.getFilterCount(mToken, mCatId, "ru.dranenor.tk_sad", costMax, costMin, o);

        mLastCall.enqueue(new Callback<ResponseFilterCount>() {
            @Override
            public void onResponse(Response<ResponseFilterCount> response, Retrofit retrofit) {
                ResponseFilterCount item = response.body();

                if (item != null && item.status) {
                    ((FilterActivity) mActivity).setCountFilter(item.count);

                    // A zero count dims the send button to 0.4 alpha and disables it.
                    mSend.setAlpha((float) (item.count > 0 ? 1 : 0.4));
                    mSend.setEnabled(item.count > 0);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public void setVisibleClean(int visibility) {
        mClean.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        mLoader = view.findViewById(R.id.loader);

        mListView = view.findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.item_divider));

        mSend = view.findViewById(R.id.send);
        mClean = view.findViewById(R.id.clean);
        mButtons = view.findViewById(R.id.buttons);

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeLoading.onSend(mAdapter.getFilterSelected());
            }
        });

        mClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing rebinds the changed rows, hides this button and requests the count for
                // the cleared selection.
                mAdapter.cleanFiltres();

                mClean.setVisibility(View.GONE);

                getCountFilter();
            }
        });

        return view;
    }

    public interface onCompleteLoading {
        void onError();

        void onSend(HashMap<String, String> filtres);

        void onResFalse(int code, String message);
    }
}
