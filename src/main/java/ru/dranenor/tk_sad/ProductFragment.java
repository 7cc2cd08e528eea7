/*
 * Shows one product page fetched from the server by id, and lets the user add a size to the cart
 * or, when the role is 1, switch the product's yes/no status. newInstance stores the role and id,
 * onCreate reads them back, onCreateView binds the views and click handlers, and loadData fills
 * the views from the getProduct response, building the size grid, the parameter table and the
 * image slider. The host activity must implement onCompleteLoading, which receives the loaded
 * product, server refusals, network errors, slide taps and the multi-size buy request. Every
 * add-to-cart or status request shares the single mLoadDialog, which responses, failures and
 * onPause dismiss and clear.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Acts as the size grid's click listener, so taps on a size cell in ProductSizesAdapter come back
 * to onSizeClick.
 */
public class ProductFragment extends AbstractFragment implements ProductSizesAdapter.ListenerSizeClick {

    private static final String ARG_ID = "id";
    private static final String ARG_ROLE = "role";

    private AVLoadingIndicatorView mLoader;
    private ScrollView mPage;

    /**
     * Holds one ItemSliderFragment per product image; the tap listener reads its current page to
     * report which slide was clicked.
     */
    private ViewPager viewPager;
    private CirclePageIndicator mIndicator;

    private CardView mCardDesc;
    private TextView mLabelDesc;

    private TextView mLabelSizes;

    private CardView mCardSizes;

    private TextView mTextBuy;
    private TextView text_price;


    private TextView mTextDesc;

    /**
     * Stays null until loadData finds real sizes, so onResume and the buy button check for null
     * before using it.
     */
    private StaticGridView mGridSizes;
    private ProductSizesAdapter mGridSizesAdapter;

    private TableLayout mTableParams;

    private TextView mStatusNew;

    private TextView mStatusOld;
    private Button mButtonYes;
    private Button mButtonNo;
    private TextView mLinkOld;
    private TextView mStatusLux;
    private TextView mLinkLux;

    /**
     * Shared by every request that shows a progress dialog; each handler dismisses it and sets it
     * to null, so a later handler or onPause never dismisses it twice.
     */
    private ProgressDialog mLoadDialog;

    /**
     * Must be implemented by the host activity, as onAttach enforces; onResFalse receives the
     * server's code and message when a response has status false, and onError receives network
     * failures.
     */
    public interface onCompleteLoading {
        public void onGetSizes();
        public void onLoaded(ProductEntity c);
        public void onError();
        public void onSlideClick(int index, ProductEntity c);
        public void onResFalse(int code, String message);
        public void onBuy();
    }

    private LayoutInflater inflater;
    private ArrayList<String> mImages;

    private Context mContext;

    private onCompleteLoading completeLoading;

    private long mId;
    private int mRole;

    /**
     * Set only at the end of a successful load, so the buy button does nothing until the product
     * has loaded.
     */
    private ProductEntity mProduct;

    public ProductFragment() {
        // Required empty public constructor
    }

    private Typeface mfontRobotoLight;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to the callback interface and rethrows a ClassCastException naming the
        // activity if it does not implement it.
        try {
            completeLoading = (ProductFragment.onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onCompleteLoading");
        }
    }

    /**
     * The role and id travel in the arguments bundle because onCreate reads both keys back, so the
     * fragment expects to be built through this factory.
     */
    public static ProductFragment newInstance(int role, long id) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        args.putInt(ARG_ROLE, role);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The font is loaded once here and reused for the view text, the parameter rows and the
        // slider controls.
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRole = getArguments().getInt(ARG_ROLE);
        mId = getArguments().getLong(ARG_ID);
    }

    /**
     * Asks the server for this product's per-size cart counts and copies them into the grid
     * through updateSizes. A failed request, a false status or a missing list are all ignored, so
     * the counts shown stay as they were.
     */
    public void initBuySizes() {
        ApiHttp.getInstance().getApi().create(SystemApi.class).getSizesBuy(mToken, mId).enqueue(new Callback<ResponseSizesBuy>() {
            @Override
            public void onResponse(Response<ResponseSizesBuy> response, Retrofit retrofit) {
                ResponseSizesBuy result = response.body();
                if (result != null && result.status) {
                    if (mGridSizesAdapter != null && result.list != null) {
                        mGridSizesAdapter.updateSizes(result.list);
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after a load that found sizes, so counts are refreshed on return
        // to the screen but not before the first load.
        if (mGridSizesAdapter != null) {
            initBuySizes();
        }
    }

    /**
     * Adds the given size to the cart, used by the buy button when the product has a single size.
     */
    private void byProductBySize(final ProductSizeEntity size) {
        // When showDialogGuest returns true the request is not sent; the listener handed to it
        // calls this method again with the same size.
        if (showDialogGuest(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byProductBySize(size);
            }
        })) {
            return;
        }

        this.mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);
        ApiHttp.getInstance().getApi().create(SystemApi.class).addBuyProduct(mToken, size.id, "ru.dranenor.tk_sad").enqueue(new Callback<ResponseBuyProduct>() {
            @Override
            public void onResponse(Response<ResponseBuyProduct> response, Retrofit retrofit) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                    mLoadDialog = null;
                }
                ResponseBuyProduct result = response.body();

                if (result != null && result.status) {
                    // On success the stored cart totals and the activity's cart display and menu
                    // are refreshed, then the size counts are reloaded so the grid shows the new
                    // quantity.
                    Helper.updateCartTotal(mContext, result.global_count, result.global_cost);
                    mActivity.showCartInfo();
                    mActivity.invalidateOptionsMenu();
                    initBuySizes();
                } else if (result != null)  {
                    completeLoading.onResFalse(result.code, result.message);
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
    public boolean onSizeClick(MyTextView view, final ProductSizeEntity size) {
        // As in byProductBySize, a true result from showDialogGuest stops here and the passed
        // listener repeats this call with the same view and size.
        if (showDialogGuest(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSizeClick(view, size);
            }
        })) {
            return true;
        }

        if (size.aviable == 1) {
            this.mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);
            ApiHttp.getInstance().getApi().create(SystemApi.class).addBuyProduct(mToken, size.id, "ru.dranenor.tk_sad").enqueue(new Callback<ResponseBuyProduct>() {
                @Override
                public void onResponse(Response<ResponseBuyProduct> response, Retrofit retrofit) {
                    if (mLoadDialog != null) {
                        mLoadDialog.dismiss();
                        mLoadDialog = null;
                    }
                    ResponseBuyProduct result = response.body();

                    if (result != null && result.status) {

                        initBuySizes();

                        Helper.updateCartTotal(mContext, result.global_count, result.global_cost);
                        mActivity.showCartInfo();
                        mActivity.invalidateOptionsMenu();
                    } else if (result != null)  {
                        completeLoading.onResFalse(result.code, result.message);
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

        return true;
    }

    @Override
    protected void loadData() {
        ApiHttp.getInstance().getApi().create(SystemApi.class).getProduct(mToken, mId, "ru.dranenor.tk_sad").enqueue(new Callback<ResponseProduct>() {
            @Override
            public void onResponse(Response<ResponseProduct> response, Retrofit retrofit) {
                mLoader.setVisibility(View.GONE);
                mPage.setVisibility(View.VISIBLE);
                ResponseProduct result = response.body();
                if (result != null && result.status) {
                    completeLoading.onLoaded(result.product);

                    text_price.setText(result.product.cost + " руб");

                    // mark 1 shows only the new badge, mark 2 shows the old badge with its
                    // explanation link, and any other value hides both.
                    mStatusNew.setVisibility(result.product.mark == 1 ? View.VISIBLE : View.GONE);

                    mStatusOld.setVisibility(result.product.mark == 2 ? View.VISIBLE : View.GONE);
                    mLinkOld.setVisibility(result.product.mark == 2 ? View.VISIBLE : View.GONE);

                    mStatusLux.setVisibility(result.product.lux == 1 ? View.VISIBLE : View.GONE);
                    mLinkLux.setVisibility(result.product.lux == 1 ? View.VISIBLE : View.GONE);


                    // Status 1 selects the yes button; every other value selects the no button.
                    if (result.product.status == 1) {
                        mButtonYes.setSelected(true);
                        mButtonNo.setSelected(false);
                    } else {
                        mButtonNo.setSelected(true);
                        mButtonYes.setSelected(false);
                    }

                    // The description card and label are hidden only when mini_desc is empty; the
                    // text is still set below.
                    if (result.product.mini_desc.length() == 0) {
                        mCardDesc.setVisibility(View.GONE);
                        mLabelDesc.setVisibility(View.GONE);
                    }

                    mTextDesc.setText(Html.fromHtml(result.product.mini_desc));


                    // The grid is shown unless there are no sizes or the only size is the "Без
                    // размера" placeholder; for example sizes [42, 44] show the grid, while a
                    // single "Без размера" entry hides it.
                    if (result.product.sizes.size() != 0 && !(result.product.sizes.size() == 1 && result.product.sizes.get(0).value.equals("Без размера"))) {
                        mLabelSizes.setVisibility(View.VISIBLE);
                        mCardSizes.setVisibility(View.VISIBLE);

                        if (mRole == 1) {
                            // Role 1 gets an extra "+" cell with id -1; the adapter ignores clicks
                            // on id -1, so this cell never reaches onSizeClick. Because it is
                            // appended to the product's own list, a product with one real size
                            // then has two entries when the buy button checks the count.
                            result.product.sizes.add(new ProductSizeEntity(-1, 1, "+"));
                        }

                        mGridSizesAdapter = new ProductSizesAdapter(mContext, result.product.sizes, ProductFragment.this);
                        mGridSizes.setAdapter(mGridSizesAdapter);

                        // Only the first value is checked: when Helper.isNumeric rejects it, the
                        // grid collapses to one column, for example for word labels.
                        if (!Helper.isNumeric(result.product.sizes.get(0).value)) {
                            mGridSizes.setNumColumns(1);
                        }

                        // If no size has aviable equal to 1, the action text becomes the
                        // out-of-stock label, and the buy button's isAviable check blocks
                        // purchases.
                        if (!mGridSizesAdapter.isAviable()) {
                            mTextBuy.setText("Нет в наличии");
                        }

                        initBuySizes();
                    } else {
                        mLabelSizes.setVisibility(View.GONE);
                        mCardSizes.setVisibility(View.GONE);
                    }

                    // The article number is appended as an extra "ID" row so it appears last in
                    // the parameter table, after the server's own options.
                    result.product.opts.add(new ProductOptEntity(-1, "ID", result.product.art));

                    for (ProductOptEntity opt : result.product.opts) {
                        TableRow row = (TableRow) inflater.inflate(R.layout.table_row, null);

                        TextView name = (TextView) row.findViewById(R.id.name);
                        TextView value = (TextView) row.findViewById(R.id.value);

                        name.setText(opt.name);
                        value.setText(opt.value);

                        name.setTypeface(mfontRobotoLight);
                        value.setTypeface(mfontRobotoLight);

                        mTableParams.addView(row);
                    }

                    mImages =  result.product.images;

                    // One slider page per image URL, each built with the whole product.
                    ArrayList<ItemSliderFragment> fragments = new ArrayList<ItemSliderFragment>();

                    for (String image : result.product.images) {
                        fragments.add(ItemSliderFragment.newInstance(image, result.product, true));
                    }

                    SliderProductAdapter sliderAdapter = new SliderProductAdapter(getChildFragmentManager(), fragments);
                    viewPager.setAdapter(sliderAdapter);
                    mIndicator.setViewPager(viewPager);

                    final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener());
                    // The detector only watches for confirmed single taps; returning false leaves
                    // the event to the ViewPager so swiping still works.
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            tapGestureDetector.onTouchEvent(event);
                            return false;
                        }
                    });

                    // Assigned last, so the buy button and the tap listener see the product only
                    // after every view above has been filled.
                    mProduct = result.product;
                } else if (result != null)  {
                    completeLoading.onResFalse(result.code, result.message);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product, container, false);

        mLoader = (AVLoadingIndicatorView) rootView.findViewById(R.id.loader);
        mPage = (ScrollView) rootView.findViewById(R.id.page);

        viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        mCardDesc = (CardView) rootView.findViewById(R.id.card_desc);
        mLabelDesc = (TextView) rootView.findViewById(R.id.label_desc);
        mLabelSizes = (TextView)rootView.findViewById(R.id.label_sizes);
        mCardSizes = (CardView) rootView.findViewById(R.id.card_sizes);
        mTextBuy = (TextView)rootView.findViewById(R.id.text_buy);
        text_price = (TextView)rootView.findViewById(R.id.text_price);


        mTextDesc = (TextView) rootView.findViewById(R.id.text_desc);

        mButtonYes = (Button)rootView.findViewById(R.id.button_yes);
        mButtonNo = (Button)rootView.findViewById(R.id.button_no);

        mStatusNew = (TextView)rootView.findViewById(R.id.status_new);
        mStatusOld = (TextView)rootView.findViewById(R.id.status_old);
        mStatusLux = (TextView)rootView.findViewById(R.id.status_lux);

        mLinkOld = (TextView)rootView.findViewById(R.id.link_old);
        mLinkLux = (TextView)rootView.findViewById(R.id.link_lux);
        mLinkOld.setText(Html.fromHtml("Это устаревший товар. <u>Что это значит?</u>"));
        // Opens the FAQ page with a scroll extra so that page can jump to the section on this
        // badge.
        mLinkOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PageActivity.getMyIntent(mActivity, PageActivity.PAGE_FAQ);
                intent.putExtra("scroll", "new_old");
                Helper.goActivity(mActivity, intent);
            }
        });

        LinearLayout lButton = (LinearLayout) rootView.findViewById(R.id.block_buttons);

        mButtonYes.setTypeface(mfontRobotoLight);
        mLinkOld.setTypeface(mfontRobotoLight);
        mLinkLux.setTypeface(mfontRobotoLight);
        mButtonNo.setTypeface(mfontRobotoLight);

        mTextDesc.setTypeface(mfontRobotoLight);
        mTextBuy.setTypeface(mfontRobotoLight);


        LinearLayout mButtonBuyProduct = (LinearLayout) rootView.findViewById(R.id.block_action);

        mGridSizes = (StaticGridView) rootView.findViewById(R.id.grid_sizes);

        mTableParams = (TableLayout) rootView.findViewById(R.id.table_params);

        final SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);

        // Only role 1 sees the yes/no block and gets the change-price label on the action; every
        // other role sees the buy label.
        if (mRole != 1) {
            mTextBuy.setText("Купить");
            lButton.setVisibility(View.GONE);
        } else {
            mTextBuy.setText("Изменить цену");
            lButton.setVisibility(View.VISIBLE);
        }

        // Sends status -5 for this product and, only when the server confirms, moves the selection
        // to the no button, so the UI never shows a status the server refused.
        mButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);
                service.setProductStatus(mToken, mId, -5).enqueue(new Callback<ResponseStatus>() {
                    @Override
                    public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mLoadDialog = null;
                        }
                        ResponseStatus result = response.body();
                        if (result != null && result.status) {

                            mButtonYes.setSelected(false);
                            mButtonNo.setSelected(true);

                        } else if (result != null)  {
                            completeLoading.onResFalse(result.code, result.message);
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
        });

        // Sends status 1 and selects the yes button only after the server confirms.
        mButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadDialog = ProgressDialog.show(mContext, null, "Загрузка...", true);
                service.setProductStatus(mToken, mId, 1).enqueue(new Callback<ResponseStatus>() {
                    @Override
                    public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mLoadDialog = null;
                        }
                        ResponseStatus result = response.body();
                        if (result != null && result.status) {

                            mButtonNo.setSelected(false);
                            mButtonYes.setSelected(true);

                        } else if (result != null)  {
                            completeLoading.onResFalse(result.code, result.message);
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
        });

        // Buys directly when there is exactly one size, or when the first size is the "Без
        // размера" placeholder; otherwise, including a product with no sizes, it asks the host
        // through onBuy. Nothing happens before the product loads or when the grid has no
        // available size.
        mButtonBuyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProduct != null && (mGridSizesAdapter == null || mGridSizesAdapter.isAviable())) {
                    if (mProduct.sizes.size() == 1 || (mProduct.sizes.size() > 0 && mProduct.sizes.get(0).value.equals("Без размера"))) {
                        byProductBySize(mProduct.sizes.get(0));
                    } else {
                        completeLoading.onBuy();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Reports a confirmed single tap on the slider as the current page index together with the
     * loaded product.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener

    {

        @Override

        public boolean onSingleTapConfirmed(MotionEvent e) {

            completeLoading.onSlideClick(viewPager.getCurrentItem(), mProduct);

            return true;

        }

    }

    /**
     * Dismisses any open progress dialog when the fragment pauses; because the field is cleared, a
     * response that arrives later skips the dismiss.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }
}
