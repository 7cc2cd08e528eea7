/*
 * Loads the catalog's category tabs for the host activity and shows one of four states: loader,
 * tab list, empty block or error block. loadData requests the category list, puts a
 * GlobalCatalogTabsAdapter on the pager and restores the last tab from the "tab_current" option,
 * which the page listener keeps up to date. Failures show the error block and retry every 5
 * seconds until five fail in a row. A status-false answer goes to the host through
 * onCompleteLoading, which onAttach requires the activity to implement.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class GlobalCatalogFragment extends AbstractFragment {

    /**
     * The host activity, set in onAttach; it receives status-false answers.
     */
    private onCompleteLoading completeLoading;
    private Context mContext;
    private Typeface mfontRobotoLight;
    private AVLoadingIndicatorView mLoader;
    private LinearLayout mList, mBlockEmpty, mBlockError;

    private ViewPager mPager;
    private SlidingTabLayout mTabs;
    private GlobalCatalogTabsAdapter mAdapter;

    /**
     * Posts the delayed retries on the looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts failures since the last response that had a body.
     */
    private int mCountFailed = 0;

    public static GlobalCatalogFragment newInstance() {
        return new GlobalCatalogFragment();
    }

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
        void onClickProduct(ProductEntity el);
    }

    @Override
    protected void loadData() {
        // Every call, including each retry, starts with only the loader visible.
        mLoader.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mBlockEmpty.setVisibility(View.GONE);
        mBlockError.setVisibility(View.GONE);

        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        api.getCatsProducts(mToken, "ru.dranenor.tk_sad").enqueue(new Callback<ResponseMenu>() {
            @Override
            public void onResponse(Response<ResponseMenu> response, Retrofit retrofit) {
                // Callbacks that arrive after the fragment is detached are dropped without
                // touching the views.
                if(!isAdded()) return;
                // A null body (an HTTP error status) is handled as a failure, keeping its count.
                if(response.body() == null) { onFailure(null); return; }

                //обновить лоадера счет, список , показать итог
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mBlockEmpty.setVisibility(View.GONE);
                mBlockError.setVisibility(View.GONE);
                // Any response with a body resets the failure count, even one whose status is
                // false.
                mCountFailed = 0;

                ResponseMenu data = response.body();
                // On a false status the list is still visible at this point; the host's onResFalse
                // decides what to show.
                if (data != null && data.status) {
                    mAdapter = new GlobalCatalogTabsAdapter(getChildFragmentManager(), data.list);
                    mPager.setAdapter(mAdapter);

                    //определить текущую
                    String tabCurrent = Helper.getOption(mActivity, "tab_current");
                    // A saved category that is not among the tabs maps to position 0 through
                    // getPositionByCat.
                    if (tabCurrent != null) {
                        long tab = Long.parseLong(tabCurrent);
                        mPager.setCurrentItem(mAdapter.getPositionByCat(tab));
                    }
                    // The tabs are bound after the current item is set, so they open on the
                    // restored tab.
                    mTabs.setViewPager(mPager);
                } else if (data != null) completeLoading.onResFalse(data.code, data.message);
            }

            @Override
            public void onFailure(Throwable e) {
                if(!isAdded()) return;

                mLoader.setVisibility(View.GONE);
                mBlockError.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);

                // Example: the first four failures each schedule another loadData after 5000 ms.
                // The fifth makes the count 5 and leaves the error block with no retry.
                mCountFailed++;
                if (mCountFailed < 5) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * The null checks let the host call this before onCreateView has set the views.
     */
    public void showBlockFailed(){
        if(mLoader != null) mLoader.setVisibility(View.GONE);
        if(mBlockError != null) mBlockError.setVisibility(View.VISIBLE);
        if(mList != null) mList.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement onCompleteLoading fails here with a message that
            // names it.
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_catalog, container, false);

        mLoader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);
        mList = (LinearLayout) view.findViewById(R.id.list);
        mBlockEmpty = (LinearLayout) view.findViewById(R.id.block_empty);
        mBlockError = (LinearLayout) view.findViewById(R.id.block_error);
        TextView mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        TextView mErrorText = (TextView) view.findViewById(R.id.error_text);
        mEmptyText.setTypeface(mfontRobotoLight);
        mErrorText.setTypeface(mfontRobotoLight);

        LinearLayout button = (LinearLayout) view.findViewById(R.id.button_catalog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, CatCatalogActivity.class));
            }
        });

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(false);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(mActivity, R.color.colorPrimary);
            }
        });
        mTabs.setCustomTabView(R.layout.item_tab, R.id.tab);
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabCatalogEntity tabCatalogEntity = mAdapter.getItemTab(position);
                // Stores the selected tab's category as a string option, which loadData reads back
                // to reopen the same tab.
                Helper.setOption(mActivity, "tab_current", Long.toString(tabCatalogEntity.cat));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }
}
