package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Cart list: one row per cart line (cart_info_detail) when the is_detail option is "1", else one
 * per product (cart_info). Counts are changed with cart_change_count; a count of 0 deletes the
 * line. Every answer stores the cart totals and is reported to the host.
 */
public class CartFragment extends AbstractFragment implements CartAdapter.CartListener {

    private onCompleteLoading completeLoading;

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
        void onClickProduct(ProductEntity product);
        void onLoaded();
        void onEmptyCart();
    }

    private Context mContext;
    private Typeface mfontRobotoLight;
    private boolean mIsDetail;

    private ListView mList;
    private AVLoadingIndicatorView mLoader;
    private CartAdapter mAdapter;

    // The coupon of the last cart load; cart_change_count answers carry none.
    private CuponEntity mCupon;

    private ProgressDialog mLoadDialog;
    private Dialog mLastDialog;

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        mIsDetail = Helper.getOption(mContext, "is_detail", "1").equals("1");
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
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        Call<ResponseCartProducts> call = mIsDetail
                ? api.getCartInfoDetail(mToken, "ru.dranenor.tk_sad")
                : api.getCartInfo(mToken, "ru.dranenor.tk_sad");

        call.enqueue(new Callback<ResponseCartProducts>() {
            @Override
            public void onResponse(Response<ResponseCartProducts> response, Retrofit retrofit) {
                if (!isAdded()) return;

                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);

                ResponseCartProducts res = response.body();
                if (res != null && res.status) {
                    mAdapter = new CartAdapter(mContext, res.list, CartFragment.this);
                    mAdapter.setDetailed(mIsDetail);
                    mList.setAdapter(mAdapter);

                    mCupon = res.cupon;
                    updateTotal(res.global_count, res.global_cost);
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

    /**
     * Stores the totals less the coupon bonus (only when that stays non-negative, as in
     * AbstractActivity.updateCartInfo) and tells the host.
     */
    private void updateTotal(int count, int cost) {
        if (mCupon != null) {
            int totalWithBonus = cost - mCupon.bonus;
            if (totalWithBonus >= 0)
                cost = totalWithBonus;
        }

        Helper.updateCartTotal(mContext, count, cost);
        completeLoading.onLoaded();

        if (mAdapter.getCount() == 0)
            completeLoading.onEmptyCart();
    }

    private void changeCount(final ProductEntity product, final int count) {
        mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);

        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .changeCountCart(mToken, product.price_id, count, "ru.dranenor.tk_sad")
                .enqueue(new Callback<ResponseChangeCountCart>() {
                    @Override
                    public void onResponse(Response<ResponseChangeCountCart> response, Retrofit retrofit) {
                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mLoadDialog = null;
                        }
                        if (!isAdded()) return;

                        ResponseChangeCountCart res = response.body();
                        if (res != null && res.status) {
                            if (count == 0) {
                                mAdapter.removeProductByPrice(product);
                            } else {
                                product.count = count;
                                mAdapter.changeProductByPrice(product);
                            }
                            updateTotal(res.global_count, res.global_cost);
                        } else if (res != null) {
                            completeLoading.onResFalse(res.code, res.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mLoadDialog = null;
                        }
                        completeLoading.onError();
                    }
                });
    }

    @Override
    public void onUpdateCount(final ProductEntity product) {
        mLastDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mLastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLastDialog.setContentView(R.layout.dialog_number_pick);

        Button button = mLastDialog.findViewById(R.id.button_select);
        Button button2 = mLastDialog.findViewById(R.id.button_clean);

        TextView desc = mLastDialog.findViewById(R.id.desc);
        desc.setText("Выберите количество");
        desc.setTypeface(mfontRobotoLight);

        final NumberPicker picker = mLastDialog.findViewById(R.id.number);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMaxValue(Math.max(100, product.count));
        picker.setMinValue(1);
        picker.setValue(product.count);
        picker.setWrapSelectorWheel(true);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastDialog.dismiss();
                if (picker.getValue() != product.count)
                    changeCount(product, picker.getValue());
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastDialog.dismiss();
            }
        });

        mLastDialog.show();
    }

    @Override
    public void onClickProduct(ProductEntity product) {
        completeLoading.onClickProduct(product);
    }

    @Override
    public void onDelProduct(ProductEntity product) {
        changeCount(product, 0);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mList = (ListView) view.findViewById(R.id.list);
        mLoader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setEnabled(false);

        return view;
    }
}
