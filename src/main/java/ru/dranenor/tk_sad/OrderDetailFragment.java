/*
 * Shows one order's info block and product lines fetched from the server, and forwards product
 * clicks and payment to the host. onCreate reads the order id from the arguments, and loadData
 * later sends it with the inherited token in an order-detail request. A successful reply builds an
 * adapter from the info list, a header row and one row per product. A refusal or error is passed
 * to the host activity, which must implement onCompleteLoading.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class OrderDetailFragment extends AbstractFragment implements
        CartAdapter.CartListener,
        OrderDetailAdapter.CartListener {

    private onCompleteLoading completeLoading;
    public interface onCompleteLoading {
        void onResFalse(int code, String error);
        void onError();
        void onClickProduct(ProductEntity item);
    }

    private Context mContext;
    private long mOrder;

    private ListView mList;
    private AVLoadingIndicatorView mLoader;
    private ProgressDialog mLoadDialog;
    private OrderDetailAdapter mAdapter;

    // newInstance constructor for creating fragment with arguments
    public static OrderDetailFragment newInstance(long orderId) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        // The key "order" must match the one onCreate reads back.
        args.putLong("order", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // A missing argument reads as 0, and that order id is then sent.
        mOrder = getArguments().getLong("order");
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
        SystemApi mSystemApi = ApiHttp.getInstance().getApi().create(SystemApi.class);
        mSystemApi.orderDetail(mToken, mOrder, "ru.dranenor.tk_sad").enqueue(new Callback<ResponseOrderDetail>() {
            @Override
            public void onResponse(Response<ResponseOrderDetail> response, Retrofit retrofit) {

                // Runs before the body is checked, so the list is shown even when the reply is an
                // error.
                mLoader.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                ResponseOrderDetail res = response.body();
                if (res != null && res.status) {

                    // Builds a new adapter on each successful reply. The header row is added first
                    // and the products follow in reply order, e.g. header, item A, item B.
                    mAdapter = new OrderDetailAdapter(mContext, res.list_info, OrderDetailFragment.this);
                    mAdapter.add(new OrderDetailEntity("Состав заказа"));
                    for (ProductEntity item : res.list_prods) {
                        mAdapter.add(new OrderDetailEntity(item));
                    }
                    mList.setAdapter(mAdapter);

                } else if (res != null) {
                    // The body parsed but its status is false, so the server's code and message go
                    // to the host.
                    completeLoading.onResFalse(res.code, res.message);
                } else {
                    // A null body, such as from a non-success HTTP status, counts as a generic
                    // error.
                    completeLoading.onError();
                }
            }
            @Override
            public void onFailure(Throwable t) {
                // A network failure hides the spinner but leaves the list hidden.
                mLoader.setVisibility(View.GONE);
                completeLoading.onError();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here at attach time, not later at the first
            // callback.
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_order_detail, container, false);
        mList = layout.findViewById(R.id.list);
        mLoader = layout.findViewById(R.id.loader);
        return layout;
    }

    @Override
    public void onUpdateCount(ProductEntity item) {

    }
    @Override
    public void onDelProduct(ProductEntity item) {

    }
    @Override
    public void onClickProduct(ProductEntity item) {
        // Handling the product click is left to the host activity.
        completeLoading.onClickProduct(item);
    }
    @Override
    public void onClickPay() {
        // The order id is appended as a query value, e.g. order=42.
        Helper.openLink(mContext, "http://store.example/to_pay_order?order=" + mOrder);
    }
}
