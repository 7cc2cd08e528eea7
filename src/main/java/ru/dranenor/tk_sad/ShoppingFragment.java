/*
 * Shows the cart lines for one product, one row per size, and sends every cart change to the
 * server. loadData fetches the product once and builds mAdapter. After that, row actions from
 * ShoppingSizesAdapter (add, delete, check or uncheck) and popup-menu actions (plus one, minus
 * one, clear all) each send a request with the token, an id and the package name. Every request
 * shares the single mLoadDialog. A successful reply goes through updateData, which refills the
 * adapter, updates the cart total and reports to the host activity. A false status or a network
 * failure is passed to the host through onCompleteLoading.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ShoppingFragment extends AbstractFragment
        implements ShoppingSizesAdapter.ActionSizesListener,
                    PopupMenu.OnMenuItemClickListener {
    /**
     * The host activity, set in onAttach. Every reply path reports through it, so it must be set
     * before any request is sent.
     */
    private onCompleteLoading completeLoading;

    private Context         mContext;
    private ListView        mList;
    private ShoppingSizesAdapter mAdapter;
    private AVLoadingIndicatorView mLoader;
    private FloatingActionButton mButtonMore;
    /**
     * The product id that newInstance stores under "product". Menu actions and loadData use it,
     * while row actions use the id of the chosen size.
     */
    private long            mProduct;
    /**
     * One indeterminate dialog is shared by all requests. It is created only when null, so
     * overlapping requests reuse it, and whichever reply arrives first dismisses it and clears the
     * field.
     */
    private ProgressDialog  mLoadDialog;

    /**
     * Fragments are recreated with their arguments, so the id goes in the Bundle rather than a
     * field; onCreate reads it back.
     */
    public static ShoppingFragment newInstance(long id) {
        ShoppingFragment fragment = new ShoppingFragment();
        Bundle args = new Bundle();
        args.putLong("product", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is cleared so that the next request builds a new dialog. A reply that arrives
        // after the pause finds null and skips the dismiss.
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    /**
     * Implemented by the host activity. onLoaded gives the product, onResFalse gives the server's
     * code and message when status is false, and onError reports a network failure.
     */
    public interface onCompleteLoading {
        void onLoaded(ProductEntity product);
        void onError();
        void onResFalse(int code, String message);
    }

    /**
     * Shared by every successful cart change. It replaces the size rows, applies the coupon,
     * pushes the new totals through Helper and passes the product to the host.
     */
    private void updateData(ResponseBuyProduct res) {
        mAdapter.swapData(res.product.sizes);

        if (res.cupon != null) {
            // The coupon bonus is subtracted only when the total would not go below zero. For
            // example, a cost of 500 with a bonus of 100 becomes 400, but a cost of 50 with a
            // bonus of 100 stays 50. The subtraction writes into res itself before the totals are
            // read.
            boolean global_cost_plus = (res.global_cost - res.cupon.bonus) >= 0;
            if (global_cost_plus) {
                res.global_cost = res.global_cost - res.cupon.bonus;
            }
        }

        Helper.updateCartTotal(mContext, res.global_count, res.global_cost);
        completeLoading.onLoaded(res.product);
    }

    @Override
    public void onAddProduct(final ProductSizeEntity size) {
        // If showDialogGuest returns true, no request is sent. The listener it receives calls
        // onAddProduct again with the same size, so the add is retried when that listener fires.
        boolean isShow = showDialogGuest(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddProduct(size);
            }
        });
        if (isShow) return;

        if (mLoadDialog == null)
            mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);

        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .addBuyProduct(mToken, size.id, "ru.dranenor.tk_sad")
                .enqueue(new retrofit.Callback<ResponseBuyProduct>() {
                    @Override
                    public void onResponse(Response<ResponseBuyProduct> response, Retrofit retrofit) {
                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mLoadDialog = null;
                        }

                        ResponseBuyProduct res = response.body();
                        // A null body (for example, when the reply cannot be parsed) is ignored
                        // apart from dismissing the dialog: neither onResFalse nor onError is
                        // called.
                        if (res != null && res.status) {
                            updateData(res);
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
    public void onDelProduct(final ProductSizeEntity size) {
        if (mLoadDialog == null)
            mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);

        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .delBuyProduct(mToken, size.id, "ru.dranenor.tk_sad")
                .enqueue(new retrofit.Callback<ResponseBuyProduct>() {
                    @Override
                    public void onResponse(Response<ResponseBuyProduct> response, Retrofit retrofit) {
                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mLoadDialog = null;
                        }

                        ResponseBuyProduct res = response.body();
                        if (res != null && res.status) {
                            updateData(res);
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

    /**
     * Reached when a size is unchecked, through onChangeProduct. It calls clearBuyProduct for the
     * size's id, while the row's delete button uses delBuyProduct.
     */
    public void clearProduct(ProductSizeEntity size) {
        if (mLoadDialog == null)
            mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);

        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .clearBuyProduct(mToken, size.id, "ru.dranenor.tk_sad")
                .enqueue(new retrofit.Callback<ResponseBuyProduct>() {
                    @Override
                    public void onResponse(Response<ResponseBuyProduct> response, Retrofit retrofit) {
                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mLoadDialog = null;
                        }

                        ResponseBuyProduct res = response.body();
                        if (res != null && res.status) {
                            updateData(res);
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
    public void onChangeProduct(ProductSizeEntity size, boolean isChecked) {
        // isChecked is the checkbox's new state. Checking adds through the guest check in
        // onAddProduct; unchecking calls clearProduct.
        if (isChecked)  onAddProduct(size);
        else    clearProduct(size);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        boolean isShow = showDialogGuest(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(item);
            }
        });
        if (isShow) return true;

        int id = item.getItemId();
        Call<ResponseBuyProduct> req;

        if (mLoadDialog == null)
            mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);

        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        // Only the plus and minus ids are tested; any other menu item id falls through to
        // clearAllBuyProduct.
        if (id == R.id.action_shopping_plus) {
            req = api.plusOneBuyProduct(mToken, mProduct, "ru.dranenor.tk_sad");
        } else if (id == R.id.action_shopping_minus) {
            req = api.minusOneBuyProduct(mToken, mProduct, "ru.dranenor.tk_sad");
        } else {
            req = api.clearAllBuyProduct(mToken, mProduct, "ru.dranenor.tk_sad");
        }

        req.enqueue(new retrofit.Callback<ResponseBuyProduct>() {
            @Override
            public void onResponse(Response<ResponseBuyProduct> response, Retrofit retrofit) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                    mLoadDialog = null;
                }

                ResponseBuyProduct res = response.body();
                if (res != null && res.status) {
                    // block checkbox callbacks while the list is being refreshed
                    mAdapter.disable = true;

                    updateData(res);

                    // new Handler() is bound to the looper of the thread that runs this callback.
                    // One second after the refresh, disable is cleared, so checkbox changes made
                    // by rebinding rows in that window are ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.disable = false;
                        }
                    }, 1000);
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

        return true;
    }

    /**
     * First load of the product. The loader is hidden and the list is shown on any reply; only a
     * status-true reply creates mAdapter, which updateData later relies on, and shows the button.
     */
    @Override
    protected void loadData() {
        // The callbacks do not check for a null body. A reply with no body therefore only hides
        // the loader and shows an empty list, without reporting to the host.
        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .getBuyProductInfo(mToken, mProduct, "ru.dranenor.tk_sad")
                .enqueue(new retrofit.Callback<ResponseBuyProduct>() {
                    @Override
                    public void onResponse(Response<ResponseBuyProduct> response, Retrofit retrofit) {
                        // Runs on every reply, so the spinner is replaced by the list even when
                        // status is false.
                        mLoader.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);

                        ResponseBuyProduct res = response.body();
                        if (res != null && res.status) {
                            completeLoading.onLoaded(res.product);
                            mButtonMore.show();

                            mAdapter = new ShoppingSizesAdapter(mContext, res.product.sizes,
                                                                ShoppingFragment.this);
                            mList.setAdapter(mAdapter);
                        } else if (res != null) {
                            completeLoading.onResFalse(res.code, res.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure the list stays hidden; only the loader is removed.
                        mLoader.setVisibility(View.GONE);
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
            throw new ClassCastException(activity.toString()
                    + " must implement onCompleteLoading");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // getArguments() is set only by newInstance; creating the fragment any other way leaves it
        // null and makes this line throw.
        mProduct = getArguments().getLong("product");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        mLoader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);
        mList = (ListView) view.findViewById(R.id.list);
        mButtonMore = (FloatingActionButton) view.findViewById(R.id.button_more);
        // Each tap inflates a new PopupMenu anchored to the button, and routes its item clicks to
        // onMenuItemClick.
        mButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu_shopping, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(ShoppingFragment.this);
                popupMenu.show();
            }
        });
        return view;
    }
}
