/*
 * Loads a product's full size list and its currently available sizes, and shows them in a grid
 * that toggles selection. On a successful load, mAviable and the grid's SizesAdapter share the
 * server's list. Item clicks add or remove sizes from that list, and getAviableSizes turns it into
 * the string that SizesActivity saves. Load results go to the host through onCompleteLoading.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SizesFragment extends AbstractFragment {
    private onCompleteLoading completeLoading;
    private Context mContext;

    /**
     * The product id stored under "id" by newInstance.
     */
    private long    mId;
    private GridView mGridView;
    private TextView mLabel;
    private AVLoadingIndicatorView mLoader;
    // The selected sizes, shared with the grid's adapter.
    private ArrayList<Integer> mAviable;

    public interface onCompleteLoading {
        void onLoaded();
        void onError();
        void onResFalse(int code, String message);
    }

    @Override
    protected void loadData() {
        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .getSizes(mToken, mId)
                .enqueue(new Callback<ResponseSizes>() {
                    @Override
                    public void onResponse(Response<ResponseSizes> response, Retrofit retrofit) {
                        // A reply can arrive after the fragment has been detached; the views and
                        // the host are then not touched.
                        if (!isAdded()) return;
                        mLoader.setVisibility(View.GONE);
                        mGridView.setVisibility(View.VISIBLE);
                        mLabel.setVisibility(View.VISIBLE);

                        ResponseSizes res = response.body();
                        if (res != null && res.status) {
                            // The same list object is also given to the adapter, so later edits
                            // through mAviable change what the cells show when they are rebound.
                            mAviable = res.aviable;
                            SizesAdapter adapter = new SizesAdapter(mContext, res.sizes, res.aviable);
                            mGridView.setAdapter(adapter);
                            completeLoading.onLoaded();
                        } else if (res != null) {
                            completeLoading.onResFalse(res.code, res.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (!isAdded()) return;
                        mLoader.setVisibility(View.GONE);
                        completeLoading.onError();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement onCompleteLoading, otherwise attaching fails with a
            // ClassCastException naming the activity.
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onCompleteLoading");
        }
    }

    public static SizesFragment newInstance(long id) {
        SizesFragment fragment = new SizesFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getArguments().getLong("id");
        mContext = getActivity();
    }

    /**
     * Builds the selection from all sizes of the grid, in grid order, with each selected size
     * followed by a comma. Selecting 40 and 42 gives "40,42,", and selecting none gives "".
     */
    public String getAviableSizes() {
        String res = "";
        int count = mGridView.getCount();
        // Walking the grid instead of mAviable gives the grid's order, not the order in which
        // sizes were clicked.
        for (int i = 0; i < count; ++i) {
            Integer size = (Integer)mGridView.getItemAtPosition(i);
            if (mAviable.contains(size)) {
                res += size + ",";
            }
        }
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sizes, container, false);

        mLoader = (AVLoadingIndicatorView)view.findViewById(R.id.loader);
        mGridView = (GridView)view.findViewById(R.id.list);
        mLabel = (TextView)view.findViewById(R.id.label_select);

        // Toggles the button's state and the size in the selection that the adapter binds from
        // and getAviableSizes reads at save time.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view is the MyButton that SizesAdapter passed to performItemClick.
                MyButton button = (MyButton)view;
                button.setMySelect(!button.isMySelect());
                Integer size = (Integer)parent.getItemAtPosition(position);
                // size is declared Integer, so remove(Object) is chosen and returns whether the
                // value was present. For example, [40] becomes [40, 42] after clicking 42, then
                // [42] after clicking 40.
                if (!mAviable.remove(size)) mAviable.add(size);
            }
        });

        return view;
    }
}
