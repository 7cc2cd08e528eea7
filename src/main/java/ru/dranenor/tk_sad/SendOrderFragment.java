/*
 * Collects a delivery order (recipient, contact details, individual or legal customer, courier,
 * mail or transport-company delivery, payment method), saves most inputs as the user types, and
 * submits the result through the Retrofit SystemApi.createOrder call. onCreateView binds the views
 * and registers every listener, then calls inflateData(1, true), which restores saved order fields
 * and starts _loadData. _loadData fetches server order info, fills both transport radio groups,
 * sets the base cost, copies server values into the saved order data and reapplies them with
 * inflateData(2, false). The send button validates the form, builds a field map and passes it to
 * sendOrder, whose outcome reaches the host activity through onCompleteLoading. The customer-type
 * flags, mCost, mLastDialog and the one-shot mDisableScroll flag are shared across listeners.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The host activity must implement onCompleteLoading; onAttach enforces this before any view
 * exists.
 */
public class SendOrderFragment extends AbstractFragment {

    private EditText input_name;
    private EditText input_phone;
    private TextView label_phone;
    private EditText input_email;
    private EditText input_org;
    private EditText input_address;
    private EditText input_comment;
    private TextView counter_address;
    private TextView counter_comment;
    private CheckBox delivery_select_courier;
    private LinearLayout delivery_time_courier;
    private CardView delivery_courier;
    private Button curier_begin;
    private Button curier_end;
    private TextView delivery_cost;
    /**
     * One-shot flag: inflateData sets it when a restore is about to check a delivery box that was
     * unchecked, and focusOnView clears it and skips that single scroll.
     */
    private boolean mDisableScroll;
    private Context mContext;
    private CardView delivery_mail;
    private CardView delivery_transport;

    /**
     * Holds the number-picker dialog most recently opened by showNumberPick; the courier time
     * listeners read the picker value from it and dismiss it, so it must still refer to the dialog
     * that invoked them.
     */
    private Dialog mLastDialog;
    /**
     * The select_type listener always sets these two flags as an opposite pair; the delivery
     * listeners read them to decide which form section to show.
     */
    private boolean mUserTypeIndividual = true;
    private boolean mUserTypeLegal = false;
    private RadioGroup select_type;
    private Typeface mfontRobotoLight;
    private CheckBox delivery_select_mail;
    private CheckBox delivery_select_transport;

    /**
     * Both groups receive one radio button per transport entity from _loadData; each button's id
     * is the entity id, so the checked id is the transport id.
     */
    private RadioGroup mTransportIndividualList;
    private RadioGroup mTransportLegalList;
    private RadioGroup pay_individual;
    private RadioGroup pay_legal;

    private CardView pay_services;
    /**
     * Indeterminate progress dialog shown while createOrder is pending; null whenever no request
     * is being shown.
     */
    private ProgressDialog mLoadDialog;

    private MaskedEditText transport_individual_serial;

    private EditText transport_legal_org;
    private EditText transport_legal_face;
    private EditText transport_legal_inn;
    private EditText transport_legal_kpp;

    private EditText mail_legal_face;
    private EditText mail_legal_inn;
    private EditText mail_legal_kpp;
    private EditText mail_individual_index;
    private EditText mail_individual_otche;
    private EditText mail_individual_family;
    private EditText mail_legal_index;
    private EditText mail_legal_org;

    /**
     * The host activity cast in onAttach; receives onError and onResFalse from sendOrder.
     */
    protected onCompleteLoading completeLoading;

    /**
     * Base order cost parsed from the server response; the courier option adds 450 to it when
     * shown in mTotal.
     */
    private int mCost;
    private TextView mTotal;
    private EditText transport_individual_family;
    private EditText transport_individual_otche;
    private ScrollView mScroll;

    public SendOrderFragment() {
        // Required empty public constructor
    }

    public static SendOrderFragment newInstance() {
        SendOrderFragment fragment = new SendOrderFragment();

        return fragment;
    }

    /**
     * Host callbacks: onError covers network failures and responses without a body, onResFalse
     * carries the server's code and message when the body's status is false.
     */
    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String message);
    }

    /**
     * Remote loading runs from inflateData instead, started at the end of onCreateView.
     */
    @Override
    protected void loadData() {}

    /**
     * Builds one radio row for a transport entity; the id is set to the entity id cast to int, so
     * getCheckedRadioButtonId yields the transport id and findButtonById can match a saved
     * transport_id.
     */
    protected View inflateView(TransportEntity entity) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_transport_radiogroup, null);
        RadioButton button = view.findViewById(R.id.button);
        button.setText(entity.name);
        button.setId((int) entity.id);

        return view;
    }

    /**
     * Linear scan over the group's direct children; returns null when no child has the id, and
     * callers check for null. Every child is cast to RadioButton, so a child of another type
     * throws ClassCastException.
     */
    protected RadioButton findButtonById(RadioGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton result = (RadioButton) group.getChildAt(i);
            if (result.getId() == id) {
                return result;
            }
        }
        return null;
    }

    /**
     * inflateData(1, true) skips the phone mask, so each path here applies it: the null or
     * false-status branch and onFailure call maskPhoneControl directly, and the success path gets
     * it through inflateData(2, false).
     */
    private void _loadData() {
        final SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);

        // Asynchronous: the callback runs later, after onCreateView has returned and the view
        // fields are bound.
        Call<ResponseInfoOrder> call = service.getInfoOrder(mSuperKey, "ru.dranenor.tk_sad");
        call.enqueue(new Callback<ResponseInfoOrder>() {
            @Override
            public void onResponse(Response<ResponseInfoOrder> response, Retrofit retrofit) {
                ResponseInfoOrder data = response.body();
                if (data == null || !data.status) {
                    Helper.maskPhoneControl(input_phone, label_phone, Helper.dpToPx(mContext, 30), Helper.dpToPx(mContext, 12));
                    return;
                }

                // The same entries go into both groups, since only one group is visible at a time
                // depending on the customer type.
                for (TransportEntity item: data.transport) {
                    mTransportIndividualList.addView(inflateView(item));
                    mTransportLegalList.addView(inflateView(item));
                }

                // cost must be a decimal integer string; anything else makes parseInt throw inside
                // the callback.
                mCost = Integer.parseInt(data.cost);
                // A courier box checked in step 1 fires no listener in step 2, so its fee is kept
                // here.
                setCost(delivery_select_courier.isChecked() ? mCost + 450 : mCost);

                // Each server key is copied into the saved order only when present and non-empty,
                // under the local key the views use; for example us_fam is stored as user_family
                // and like_tk as transport_id.
                if (data.info.containsKey("ord_name") && data.info.get("ord_name").length() > 0) {
                    Helper.writeOrderField(mActivity, "name", data.info.get("ord_name"));
                }
                // Requires at least two characters and drops the first; for example 79991234567 is
                // stored as 9991234567, matching the ten-digit field that sendOrder later prefixes
                // with +7.
                if (data.info.containsKey("phone") && data.info.get("phone").length() > 1) {
                    Helper.writeOrderField(mActivity, "phone", data.info.get("phone").substring(1));
                }
                if (data.info.containsKey("email") && data.info.get("email").length() > 0) {
                    Helper.writeOrderField(mActivity, "email", data.info.get("email"));
                }
                if (data.info.containsKey("address") && data.info.get("address").length() > 0) {
                    Helper.writeOrderField(mActivity, "address", data.info.get("address"));
                }
                // Written under two keys: org restores the top input_org field, org_name restores
                // the legal mail and transport forms.
                if (data.info.containsKey("org_name") && data.info.get("org_name").length() > 0) {
                    Helper.writeOrderField(mActivity, "org", data.info.get("org_name"));
                    Helper.writeOrderField(mActivity, "org_name", data.info.get("org_name"));
                }
                if (data.info.containsKey("contact") && data.info.get("contact").length() > 0) {
                    Helper.writeOrderField(mActivity, "contact_name", data.info.get("contact"));
                }
                if (data.info.containsKey("inn") && data.info.get("inn").length() > 0) {
                    Helper.writeOrderField(mActivity, "org_inn", data.info.get("inn"));
                }
                if (data.info.containsKey("kpp") && data.info.get("kpp").length() > 0) {
                    Helper.writeOrderField(mActivity, "org_kpp", data.info.get("kpp"));
                }
                if (data.info.containsKey("us_fam") && data.info.get("us_fam").length() > 0) {
                    Helper.writeOrderField(mActivity, "user_family", data.info.get("us_fam"));
                }
                if (data.info.containsKey("us_otch") && data.info.get("us_otch").length() > 0) {
                    Helper.writeOrderField(mActivity, "user_otch", data.info.get("us_otch"));
                }
                if (data.info.containsKey("addr_index") && data.info.get("addr_index").length() > 0) {
                    Helper.writeOrderField(mActivity, "index", data.info.get("addr_index"));
                }
                if (data.info.containsKey("doc_num") && data.info.get("doc_num").length() > 0) {
                    Helper.writeOrderField(mActivity, "passport_serial", data.info.get("doc_num"));
                }
                if (data.info.containsKey("deli_start") && data.info.get("deli_start").length() > 0) {
                    Helper.writeOrderField(mActivity, "delivery_begin", data.info.get("deli_start"));
                }
                if (data.info.containsKey("deli_end") && data.info.get("deli_end").length() > 0) {
                    Helper.writeOrderField(mActivity, "delivery_end", data.info.get("deli_end"));
                }
                if (data.info.containsKey("like_pay") && data.info.get("like_pay").length() > 0) {
                    Helper.writeOrderField(mActivity, "pay_type", data.info.get("like_pay"));
                }
                if (data.info.containsKey("like_delivery") && data.info.get("like_delivery").length() > 0) {
                    Helper.writeOrderField(mActivity, "delivery_type", data.info.get("like_delivery"));
                }
                if (data.info.containsKey("us_type") && data.info.get("us_type").length() > 0) {
                    Helper.writeOrderField(mActivity, "user_type", data.info.get("us_type"));
                }
                if (data.info.containsKey("like_tk") && data.info.get("like_tk").length() > 0) {
                    Helper.writeOrderField(mActivity, "transport_id", data.info.get("like_tk"));
                }
                // Reapplies the merged saved data to the views; passing false applies the phone
                // mask and avoids starting another load.
                inflateData(2, false);
            }
            @Override
            public void onFailure(Throwable t) {
                // On network failure only the mask is applied; the fields restored locally in step
                // 1 stay as they were.
                Helper.maskPhoneControl(input_phone, label_phone, Helper.dpToPx(mContext, 30), Helper.dpToPx(mContext, 12));
            }
        });
    }

    /**
     * Formats the total and shows mTotal. The prefix is 20 characters long, and the colour span
     * runs from 19 to the end of the string; for cost 1500, total is "1500 руб" (8 chars), the
     * string is 28 chars and the span covers 19..28.
     */
    private void setCost(int cost) {
        String total = cost + " руб";
        Spannable spanText = new SpannableString("Итоговая стоимость: " + total);
        int colorPrimary = ContextCompat.getColor(mContext, R.color.colorPrimary);
        spanText.setSpan(new ForegroundColorSpan(colorPrimary), 19, 20 + total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTotal.setText(spanText);
        mTotal.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a new dialog each call and stores it in mLastDialog; the caller's onclick is bound to
     * the select button and is responsible for reading the picker value and dismissing.
     */
    public void showNumberPick(int min, int max, int value, String title, View.OnClickListener onclick) {
        this.mLastDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        this.mLastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mLastDialog.setContentView(R.layout.dialog_number_pick);

        Button button = this.mLastDialog.findViewById(R.id.button_select);
        Button button2 = this.mLastDialog.findViewById(R.id.button_clean);

        TextView desc = this.mLastDialog.findViewById(R.id.desc);
        desc.setText(title);
        desc.setTypeface(mfontRobotoLight);

        NumberPicker picker = this.mLastDialog.findViewById(R.id.number);
        // A 1..12 request is turned into a 0..9 picker showing labels from the monthArray
        // resource, starting at 0, instead of the numeric range.
        if (min == 1  && max == 12) {
            max = 9;
            picker.setDisplayedValues(getResources().getStringArray(R.array.monthArray));
            min = 0;
            value = 0;
        }
        // Blocks focus on the picker's inner text field so the value is only changed by scrolling,
        // not by typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
        picker.setWrapSelectorWheel(true);

        button.setOnClickListener(onclick);
        // The clean button only dismisses; no value is written and the caller's button text stays
        // unchanged.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastDialog.dismiss();
            }
        });

        this.mLastDialog.show();
    }

    /**
     * Fails fast if the host does not implement the callbacks, since sendOrder calls
     * completeLoading without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    /**
     * mContext and the Roboto Light typeface are set here because onCreateView applies the
     * typeface to the counters and other methods use mContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    /**
     * Dismisses the progress dialog so it does not outlive the paused screen; clearing the field
     * makes the later createOrder callbacks skip their own dismiss.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    /**
     * The map is saved before the +7 prefix and package name are added, so the stored phone stays
     * in the ten-digit form the input field expects; after that the same map is changed in place
     * and posted, e.g. 9991234567 is sent as +79991234567.
     */
    protected void sendOrder(HashMap<String, String> data) {
        Helper.writeOrderData(mActivity, data);
        data.put("phone", "+7" + data.get("phone"));
        data.put("package", mContext.getApplicationContext().getPackageName());

        mLoadDialog = ProgressDialog.show(mContext, null,"Загрузка...", true);

        final SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);

        Call<ResponseCreateOrder> call = service.createOrder(mSuperKey, data);
        call.enqueue(new Callback<ResponseCreateOrder>() {
            @Override
            public void onResponse(Response<ResponseCreateOrder> response, Retrofit retrofit) {
                // mLoadDialog is null here if onPause ran while the request was pending.
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }

                ResponseCreateOrder data = response.body();
                // On success the cart is cleared and the host activity is finished after the
                // success screen starts. A body with a false status is passed to the host with its
                // code and message. A null body (an HTTP error status) is handled as a failure.
                if (data != null && data.status) {
                    Helper.deleteCart(mContext);
                    // Tokens are written only when mActivity.isAuth(false) returns false.
                    if (!mActivity.isAuth(false)) {
                        writeTokens();
                    }
                    // The success screen is started before the host activity is finished, so the
                    // user lands on it rather than the previous screen.
                    startActivity(SuccessOrderActivity.getMyIntent(mContext, data.order));
                    mActivity.finish();
                } else if (data != null) {
                    completeLoading.onResFalse(data.code, data.message);
                } else {
                    // Reuses the failure path, which dismisses the dialog again and reports
                    // onError.
                    onFailure(null);
                }
            }
            @Override
            public void onFailure(Throwable t) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                completeLoading.onError();
            }
        });

    }

    /**
     * Applies one visibility state to every view in the list; used for the tagged individual and
     * legal sections.
     */
    protected void setVisible(ArrayList<View> results, int state) {
        for (View view: results) {
            view.setVisibility(state);
        }
    }

    protected void showError(String err) {
        Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
    }

    /**
     * After every edit the full text is saved under key. Several inputs share a key (org_name,
     * contact_name, org_inn, org_kpp, user_family, user_otch, index), so the saved value is
     * whichever of them changed last. The setText calls in inflateData also fire this watcher and
     * write the same values back.
     */
    protected void setSaveInput(EditText input, final String key) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The phone field also updates its label placement through Helper.toggleLabelPhone
                // on each change.
                if (key.equals("phone")) {
                    Helper.toggleLabelPhone(input, label_phone, true, Helper.dpToPx(mContext, 30), Helper.dpToPx(mContext, 12));
                }
                Helper.writeOrderField(mActivity, key, input.getText().toString());
            }
        });
    }

    /**
     * Scrolls the ScrollView so the given card's top edge, taken from getY within its parent, is
     * at the top; the scroll is posted so it runs after the current listener returns rather than
     * inside the checked-change callback.
     */
    private void focusOnView(final View view) {
        // Consumes the flag set by inflateData, so only the one scroll caused by a restore is
        // skipped.
        if (mDisableScroll) {
            mDisableScroll = false;
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mScroll.smoothScrollTo(0, (int) view.getY());
            }
        });
    }

    /**
     * All listeners are registered before inflateData(1, true) at the end, so restoring saved
     * values fires them and rebuilds the matching visibility, cost and saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_order_send, container, false);

        final ArrayList<View> views_legal_pay;
        final ArrayList<View> views_individual_pay;
        final ArrayList<View> views_legal_mail;
        final ArrayList<View> views_individual_mail;
        final ArrayList<View> views_individual_transport;
        final ArrayList<View> views_legal_transport;

        mScroll = view.findViewById(R.id.scroll);
        input_name = view.findViewById(R.id.input_name);
        input_phone = view.findViewById(R.id.input_phone);
        label_phone = view.findViewById(R.id.label_phone);
        input_email = view.findViewById(R.id.input_email);
        input_org = view.findViewById(R.id.input_org);
        input_address = view.findViewById(R.id.input_address);
        counter_address = view.findViewById(R.id.counter_address);
        delivery_cost = view.findViewById(R.id.delivery_cost);

        counter_address.setTypeface(mfontRobotoLight);

        delivery_select_courier = view.findViewById(R.id.delivery_select_courier);
        delivery_time_courier = view.findViewById(R.id.delivery_time_courier);
        delivery_courier = view.findViewById(R.id.delivery_courier);

        curier_begin = view.findViewById(R.id.curier_begin);
        curier_end = view.findViewById(R.id.curier_end);

        // The begin and end button texts must be integers, otherwise parseInt throws. The picker
        // spans 9 up to the current end so begin cannot pass end; with end 18 and begin 10 it
        // shows 9..18 starting at 10.
        curier_begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int endTime = Integer.parseInt(curier_end.getText().toString());
                int startTime = Integer.parseInt(curier_begin.getText().toString());
                showNumberPick(9, endTime, startTime, "Выберите время доставки", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the value from the dialog stored in mLastDialog, which is the one
                        // this listener was bound to by showNumberPick.
                        String value = String.valueOf(((NumberPicker) mLastDialog.findViewById(R.id.number)).getValue());
                        curier_begin.setText(value);
                        Helper.writeOrderField(mActivity, "delivery_begin", value);
                        mLastDialog.dismiss();
                    }
                });
            }
        });

        // The end picker spans the current begin up to 22, so end cannot fall below begin; with
        // begin 10 and end 18 it shows 10..22 starting at 18.
        curier_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int startTime = Integer.parseInt(curier_begin.getText().toString());
                int endTime = Integer.parseInt(curier_end.getText().toString());
                showNumberPick(startTime, 22, endTime, "Выберите время доставки", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = String.valueOf(((NumberPicker) mLastDialog.findViewById(R.id.number)).getValue());
                        curier_end.setText(value);
                        Helper.writeOrderField(mActivity, "delivery_end", value);
                        mLastDialog.dismiss();
                    }
                });
            }
        });

        delivery_transport = view.findViewById(R.id.delivery_transport);
        delivery_select_transport = view.findViewById(R.id.delivery_select_transport);

        // Views in the transport card tagged by customer type; the delivery and customer-type
        // listeners switch between these two lists.
        views_individual_transport = Helper.getViewsByTag(delivery_transport, "user_type_individual");
        views_legal_transport = Helper.getViewsByTag(delivery_transport, "user_type_legal");

        transport_individual_family = view.findViewById(R.id.transport_individual_family);
        transport_individual_otche = view.findViewById(R.id.transport_individual_otche);
        transport_individual_serial = view.findViewById(R.id.transport_individual_serial);

        mTransportIndividualList = view.findViewById(R.id.transport_individual_list);
        // Saves the checked button id as transport_id; because button ids are entity ids this is
        // the transport id, or -1 when the selection is cleared.
        mTransportIndividualList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String result = Integer.toString(mTransportIndividualList.getCheckedRadioButtonId());
                Helper.writeOrderField(mActivity, "transport_id", result);
            }
        });

        transport_legal_org = view.findViewById(R.id.transport_legal_org);
        transport_legal_face = view.findViewById(R.id.transport_legal_face);
        transport_legal_inn = view.findViewById(R.id.transport_legal_inn);
        transport_legal_kpp = view.findViewById(R.id.transport_legal_kpp);

        mTransportLegalList = view.findViewById(R.id.transport_legal_list);
        mTransportLegalList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String result = Integer.toString(mTransportLegalList.getCheckedRadioButtonId());
                Helper.writeOrderField(mActivity, "transport_id", result);
            }
        });
        delivery_mail = view.findViewById(R.id.delivery_mail);

        views_individual_mail = Helper.getViewsByTag(delivery_mail, "user_type_individual");
        views_legal_mail = Helper.getViewsByTag(delivery_mail, "user_type_legal");

        delivery_select_mail = view.findViewById(R.id.delivery_select_mail);

        mail_individual_family = view.findViewById(R.id.mail_individual_family);
        mail_individual_otche = view.findViewById(R.id.mail_individual_otche);
        mail_individual_index = view.findViewById(R.id.mail_individual_index);

        mail_legal_org = view.findViewById(R.id.mail_legal_org);
        mail_legal_face = view.findViewById(R.id.mail_legal_face);
        mail_legal_inn = view.findViewById(R.id.mail_legal_inn);
        mail_legal_kpp = view.findViewById(R.id.mail_legal_kpp);
        mail_legal_index = view.findViewById(R.id.mail_legal_index);

        pay_services = view.findViewById(R.id.pay_services);
        pay_individual = pay_services.findViewWithTag("user_type_individual");
        pay_legal = pay_services.findViewWithTag("user_type_legal");

        // Shared by both payment groups: maps the seven pay_type radio ids to "1".."7"; any other
        // id, including -1 on a cleared group, saves null.
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String result = null;
                if (checkedId == R.id.pay_type_1) {
                    result = "1";
                } else if (checkedId == R.id.pay_type_2) {
                    result = "2";
                } else if (checkedId == R.id.pay_type_3) {
                    result = "3";
                } else if (checkedId == R.id.pay_type_4) {
                    result = "4";
                } else if (checkedId == R.id.pay_type_5) {
                    result = "5";
                } else if (checkedId == R.id.pay_type_6) {
                    result = "6";
                } else if (checkedId == R.id.pay_type_7) {
                    result = "7";
                }
                Helper.writeOrderField(mActivity, "pay_type", result);
            }
        };

        pay_legal.setOnCheckedChangeListener(onCheckedChangeListener);
        pay_individual.setOnCheckedChangeListener(onCheckedChangeListener);

        // Tagged payment views toggled by the customer-type listener so only the current customer
        // type's options are visible.
        views_legal_pay = Helper.getViewsByTag(pay_services, "user_type_legal");
        views_individual_pay = Helper.getViewsByTag(pay_services, "user_type_individual");

        input_comment = view.findViewById(R.id.input_comment);
        counter_comment = view.findViewById(R.id.counter_comment);
        counter_comment.setTypeface(mfontRobotoLight);

        mTotal = view.findViewById(R.id.total);

        // Checks run in a fixed order (name, phone, email, address, delivery method, then the
        // chosen method's fields for the current customer type, then payment); the first failing
        // check shows a toast and returns without sending anything.
        final Button button = view.findViewById(R.id.send_order);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (input_name.getText().length() == 0) {
                    showError("Введите имя получателя");
                    return;
                }
                // The field holds the number without country code: it must be exactly 10
                // characters and still pass the global-number check once +7 is prefixed.
                if (input_phone.getText().length() !=10 || !PhoneNumberUtils.isGlobalPhoneNumber("+7" + input_phone.getText().toString())) {
                    showError("Введите корректный номер телефона");
                    return;
                }
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(input_email.getText().toString()).matches()) {
                    showError("Введите корректный email");
                    return;
                }
                if (input_address.getText().length() == 0) {
                    showError("Заполните адрес доставки");
                    return;
                }
                // The delivery listeners keep at most one box checked, so the branches below see a
                // single method.
                if (!delivery_select_courier.isChecked() && !delivery_select_mail.isChecked() && !delivery_select_transport.isChecked()) {
                    showError("Выберите способ доставки");
                    return;
                }
                HashMap<String, String> dataPost = new HashMap<>();

                dataPost.put("name", input_name.getText().toString());
                dataPost.put("phone", input_phone.getText().toString());
                dataPost.put("email", input_email.getText().toString());
                dataPost.put("address", input_address.getText().toString());
                dataPost.put("comment", input_comment.getText().toString());
                // Stays 0 unless transport delivery is chosen, and is only put into the map in
                // that branch.
                int transportId = 0;
                // Courier delivery takes the begin and end hours from the button texts with no
                // further checks.
                if (delivery_select_courier.isChecked()) {
                    dataPost.put("delivery_type", "0");
                    dataPost.put("delivery_begin", curier_begin.getText().toString());
                    dataPost.put("delivery_end", curier_end.getText().toString());
                } else if (delivery_select_mail.isChecked()) {
                    dataPost.put("delivery_type", "1");
                    if (mUserTypeLegal) {
                        if (mail_legal_org.getText().length() == 0) {
                            showError("Введите название организации");
                            return;
                        }
                        if (mail_legal_face.getText().length() == 0) {
                            showError("Введите контактное лицо");
                            return;
                        }
                        // The INN must be 10 or 12 characters; the KPP is sent without any length
                        // check.
                        if (mail_legal_inn.getText().length() != 10 && mail_legal_inn.getText().length() != 12) {
                            showError("Введите корректный ИНН");
                            return;
                        }
                        // The postal index must be exactly 6 characters for both customer types.
                        if (mail_legal_index.getText().length() != 6) {
                            showError("Введите корректный индекс");
                            return;
                        }

                        dataPost.put("org_name", mail_legal_org.getText().toString());
                        dataPost.put("contact_name", mail_legal_face.getText().toString());
                        dataPost.put("org_inn", mail_legal_inn.getText().toString());
                        dataPost.put("org_kpp", mail_legal_kpp.getText().toString());
                        dataPost.put("index", mail_legal_index.getText().toString());
                    } else {
                        if (mail_individual_family.getText().length() == 0) {
                            showError("Введите фамилию");
                            return;
                        }
                        if (mail_individual_otche.getText().length() == 0) {
                            showError("Введите отчетсво");
                            return;
                        }
                        if (mail_individual_index.getText().length() != 6) {
                            showError("Введите корректный индекс");
                            return;
                        }
                        dataPost.put("user_family", mail_individual_family.getText().toString());
                        dataPost.put("user_otch", mail_individual_otche.getText().toString());
                        dataPost.put("index", mail_individual_index.getText().toString());
                    }
                } else if (delivery_select_transport.isChecked()) {
                    dataPost.put("delivery_type", "2");
                    if (mUserTypeLegal) {
                        if (transport_legal_org.getText().length() == 0) {
                            showError("Введите название организации");
                            return;
                        }
                        if (transport_legal_face.getText().length() == 0) {
                            showError("Введите контактное лицо");
                            return;
                        }
                        if (transport_legal_inn.getText().length() != 10 && transport_legal_inn.getText().length() != 12) {
                            showError("Введите корректный ИНН");
                            return;
                        }
                        dataPost.put("org_name", transport_legal_org.getText().toString());
                        dataPost.put("contact_name", transport_legal_face.getText().toString());
                        dataPost.put("org_inn", transport_legal_inn.getText().toString());
                        dataPost.put("org_kpp", transport_legal_kpp.getText().toString());
                        transportId = mTransportLegalList.getCheckedRadioButtonId();
                    } else {
                        if (transport_individual_family.getText().length() == 0) {
                            showError("Введите фамилию");
                            return;
                        }
                        if (transport_individual_otche.getText().length() == 0) {
                            showError("Введите отчетсво");
                            return;
                        }
                        // The passport field is only checked for being non-empty; its format is
                        // left to MaskedEditText.
                        if (transport_individual_serial.getText().length() == 0) {
                            showError("Введите серию и номер паспорта");
                            return;
                        }
                        dataPost.put("user_family", transport_individual_family.getText().toString());
                        dataPost.put("user_otch", transport_individual_otche.getText().toString());
                        dataPost.put("passport_serial", transport_individual_serial.getText().toString());
                        transportId = mTransportIndividualList.getCheckedRadioButtonId();
                    }
                    // getCheckedRadioButtonId returns -1 when no transport company is selected in
                    // the visible group.
                    if (transportId == -1) {
                        showError("Выберите транспортную компанию");
                        return;
                    }
                    dataPost.put("transport_id", Integer.toString(transportId));
                }
                // The payment group is chosen by customer type, so a selection in the hidden group
                // is ignored.
                int payType;
                if (mUserTypeLegal) {
                    // For legal users the top input_org field gives org_name unless the mail or
                    // transport form already gave it.
                    if (!dataPost.containsKey("org_name")) dataPost.put("org_name", input_org.getText().toString());
                    dataPost.put("user_type", "1");
                    payType = pay_legal.getCheckedRadioButtonId();
                } else {
                    dataPost.put("user_type", "0");
                    payType = pay_individual.getCheckedRadioButtonId();
                }
                if (payType == -1) {
                    showError("Выберите способ оплаты");
                    return;
                }

                // Maps the checked radio id to its number; an id matching none of the seven keeps
                // -1, which is then sent as "-1".
                int result = -1;
                if (payType == R.id.pay_type_1) {
                    result = 1;
                } else if (payType == R.id.pay_type_2) {
                    result = 2;
                } else if (payType == R.id.pay_type_3) {
                    result = 3;
                } else if (payType == R.id.pay_type_4) {
                    result = 4;
                } else if (payType == R.id.pay_type_5) {
                    result = 5;
                } else if (payType == R.id.pay_type_6) {
                    result = 6;
                } else if (payType == R.id.pay_type_7) {
                    result = 7;
                }

                dataPost.put("pay_type", Integer.toString(result));

                sendOrder(dataPost);
            }
        });

        // Checking mail unchecks courier and transport, whose own listeners then run with
        // isChecked false, hiding their sections and, for courier, restoring the base cost; this
        // keeps the three methods mutually exclusive.
        delivery_select_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Helper.writeOrderField(mActivity, "delivery_type", "1");
                    // Only the section for the current customer type is shown, based on the two
                    // type flags.
                    setVisible(views_individual_mail, mUserTypeIndividual ? View.VISIBLE : View.GONE);
                    setVisible(views_legal_mail, mUserTypeLegal ? View.VISIBLE : View.GONE);
                    delivery_select_courier.setChecked(false);
                    delivery_select_transport.setChecked(false);
                    focusOnView(delivery_mail);
                } else {
                    setVisible(views_individual_mail, View.GONE);
                    setVisible(views_legal_mail, View.GONE);
                }
            }
        });

        // Same pattern as mail: shows the transport section for the current customer type and
        // unchecks the other two methods.
        delivery_select_transport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Helper.writeOrderField(mActivity, "delivery_type", "2");
                    setVisible(views_individual_transport, mUserTypeIndividual ? View.VISIBLE : View.GONE);
                    setVisible(views_legal_transport, mUserTypeLegal ? View.VISIBLE : View.GONE);
                    delivery_select_courier.setChecked(false);
                    delivery_select_mail.setChecked(false);
                    focusOnView(delivery_transport);
                } else {
                    setVisible(views_individual_transport, View.GONE);
                    setVisible(views_legal_transport, View.GONE);
                }
            }
        });

        // The courier choice adds 450 to the total and shows the delivery fee line; unchecking it,
        // including by selecting another method, restores the base total.
        delivery_select_courier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                delivery_time_courier.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    Helper.writeOrderField(mActivity, "delivery_type", "0");
                    delivery_select_transport.setChecked(false);
                    delivery_select_mail.setChecked(false);
                    setCost(mCost + 450);
                    // Builds "Итоговая Доставка: 450 руб" (26 chars): the span 0..9 makes the
                    // first word and its space transparent while keeping their width, and 19..26
                    // colours "450 руб".
                    String cost = "450 руб";
                    Spannable spanText = new SpannableString("Итоговая Доставка: " + cost);
                    int color = ContextCompat.getColor(mContext, android.R.color.transparent);
                    spanText.setSpan(new ForegroundColorSpan(color), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    color = ContextCompat.getColor(mContext, R.color.colorPrimary);
                    spanText.setSpan(new ForegroundColorSpan(color), 19, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    delivery_cost.setText(spanText);
                    delivery_cost.setVisibility(View.VISIBLE);
                    focusOnView(delivery_courier);
                } else {
                    setCost(mCost);
                    delivery_cost.setVisibility(View.GONE);
                }
            }
        });

        // Removes every space from the watched field; when text changed, the matching EditText is
        // found by comparing Editable identity, reset and the cursor moved to the end, e.g. "a b"
        // becomes "ab". Any editable not matched earlier is treated as transport_individual_otche.
        TextWatcher spaceFilterTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String stringToReplace = " ";
                String newString = editable.toString().replaceAll(stringToReplace,"");

                if(!editable.toString().equals(newString)){
                    EditText et = null;
                    if (editable == input_email.getEditableText()) {
                        et = input_email;
                    } else if (editable == input_name.getEditableText()) {
                        et = input_name;
                    } else if (editable == mail_individual_family.getEditableText()) {
                        et = mail_individual_family;
                    } else if (editable == transport_individual_family.getEditableText()) {
                        et = transport_individual_family;
                    } else if (editable == mail_individual_otche.getEditableText()) {
                        et = mail_individual_otche;
                    } else {
                        et = transport_individual_otche;
                    }
                    // setText fires this watcher again, but the new text has no spaces so the
                    // comparison stops the repeat.
                    et.setText(newString);
                    et.setSelection(newString.length());
                }
            }
        };

        input_email.addTextChangedListener(spaceFilterTextWatcher);
        input_name.addTextChangedListener(spaceFilterTextWatcher);

        mail_individual_family.addTextChangedListener(spaceFilterTextWatcher);
        mail_individual_otche.addTextChangedListener(spaceFilterTextWatcher);

        transport_individual_otche.addTextChangedListener(spaceFilterTextWatcher);
        transport_individual_family.addTextChangedListener(spaceFilterTextWatcher);

        // Recolours the email text on each change: red while it does not match the standard email
        // pattern, dark gray once it does.
        input_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(input_email.getText().toString()).matches()) {
                    input_email.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    input_email.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows how many of 200 characters remain in the address; the comment field below uses the
        // same count.
        input_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counter_address.setText(Integer.toString(200 - input_address.getText().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        input_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counter_comment.setText(Integer.toString(200 - input_comment.getText().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        select_type = view.findViewById(R.id.select_type);
        // Switching customer type sets the flags, saves user_type and preselects a default payment
        // (pay_type_7 individual, pay_type_5 legal), which fires the payment listener and saves
        // pay_type. If mail or transport is chosen its section is swapped too; the courier section
        // has no type-specific views.
        select_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.select_type_individual) {
                    input_org.setVisibility(View.GONE);
                    mUserTypeIndividual = true;
                    mUserTypeLegal = false;
                    Helper.writeOrderField(mActivity, "user_type", "0");
                    pay_individual.check(R.id.pay_type_7);
                    setVisible(views_individual_pay, View.VISIBLE);
                    setVisible(views_legal_pay, View.GONE);

                    if (delivery_select_transport.isChecked()) {
                        setVisible(views_individual_transport, View.VISIBLE);
                        setVisible(views_legal_transport, View.GONE);
                    } else if (delivery_select_mail.isChecked()) {
                        setVisible(views_individual_mail, View.VISIBLE);
                        setVisible(views_legal_mail, View.GONE);
                    }
                } else if (checkedId == R.id.select_type_legal) {
                    input_org.setVisibility(View.VISIBLE);
                    Helper.writeOrderField(mActivity, "user_type", "1");
                    pay_legal.check(R.id.pay_type_5);
                    mUserTypeIndividual = false;
                    mUserTypeLegal = true;
                    setVisible(views_individual_pay, View.GONE);
                    setVisible(views_legal_pay, View.VISIBLE);

                    if (delivery_select_transport.isChecked()) {
                        setVisible(views_individual_transport, View.GONE);
                        setVisible(views_legal_transport, View.VISIBLE);
                    } else if (delivery_select_mail.isChecked()) {
                        setVisible(views_individual_mail, View.GONE);
                        setVisible(views_legal_mail, View.VISIBLE);
                    }
                }
            }
        });

        // Keys are the same names inflateData reads back and the server info is written under, so
        // edited, restored and remote values meet in one saved map.
        setSaveInput(input_name, "name");
        setSaveInput(input_phone, "phone");
        setSaveInput(input_email, "email");
        setSaveInput(input_address, "address");
        setSaveInput(input_comment, "comment");
        setSaveInput(input_org, "org");

        setSaveInput(mail_legal_org, "org_name");
        setSaveInput(mail_legal_face, "contact_name");
        setSaveInput(mail_legal_inn, "org_inn");
        setSaveInput(mail_legal_kpp, "org_kpp");

        setSaveInput(mail_individual_family, "user_family");
        setSaveInput(mail_individual_otche, "user_otch");
        setSaveInput(mail_individual_index, "index");

        setSaveInput(mail_legal_index, "index");

        setSaveInput(transport_legal_org, "org_name");
        setSaveInput(transport_legal_face, "contact_name");
        setSaveInput(transport_legal_inn, "org_inn");
        setSaveInput(transport_legal_kpp, "org_kpp");

        setSaveInput(transport_individual_family, "user_family");
        setSaveInput(transport_individual_otche, "user_otch");
        setSaveInput(transport_individual_serial, "passport_serial");

        // Step 1 restores locally saved data and starts the remote load, which later runs step 2.
        inflateData(1, true);
        return view;
    }

    /**
     * Restores views from the saved order map; step 1 runs with loadRemoteData true and starts
     * _loadData, step 2 runs from its success callback with false. setText calls here fire the
     * save watchers, which rewrite the same values.
     */
    protected void inflateData(int step, boolean loadRemoteData) {
        HashMap<String, String> data = Helper.getOrderData(mActivity);
        if (data.containsKey("name")) {
            input_name.setText(data.get("name"));
        }
        if (data.containsKey("org")) {
            input_org.setText(data.get("org"));
        }
        if (data.containsKey("phone")) {
            input_phone.setText(data.get("phone"));
        }
        // With remote loading pending the mask is left to _loadData's callbacks, so it is applied
        // once the final phone value is set.
        if (!loadRemoteData) {
            Helper.maskPhoneControl(input_phone, label_phone, Helper.dpToPx(mContext, 30), Helper.dpToPx(mContext, 12));
        }
        if (data.containsKey("email")) {
            input_email.setText(data.get("email"));
        }
        if (data.containsKey("address")) {
            input_address.setText(data.get("address"));
        }
        if (data.containsKey("comment")) {
            input_comment.setText(data.get("comment"));
        }
        // Delivery and customer type are restored only when both keys exist; both must parse as
        // integers or parseInt throws.
        if (data.containsKey("delivery_type") && data.containsKey("user_type")) {
            int deliveryTyoe = Integer.parseInt(data.get("delivery_type"));
            int userType = Integer.parseInt(data.get("user_type"));
            // Customer type is set before the delivery box because the delivery listeners read the
            // type flags to choose which section to show.
            if (userType == 1) {
                select_type.check(R.id.select_type_legal);
            } else {
                select_type.check(R.id.select_type_individual);
            }
            if (deliveryTyoe == 0) {
                // Set only when the box is still unchecked: then setChecked(true) fires the
                // listener, whose focusOnView clears the flag and skips the scroll. An already
                // checked box fires no listener, so the flag stays false.
                mDisableScroll = !delivery_select_courier.isChecked();
                delivery_select_courier.setChecked(true);
                if (data.containsKey("delivery_begin") && data.containsKey("delivery_end")) {
                    curier_begin.setText(data.get("delivery_begin"));
                    curier_end.setText(data.get("delivery_end"));
                }
            } else if (deliveryTyoe == 1) {
                mDisableScroll = !delivery_select_mail.isChecked();
                delivery_select_mail.setChecked(true);
                // Only the fields of the restored customer type are filled; the hidden type's
                // fields keep their content.
                if (userType == 1) {
                    if (data.containsKey("org_name")) {
                        mail_legal_org.setText(data.get("org_name"));
                    }
                    if (data.containsKey("contact_name")) {
                        mail_legal_face.setText(data.get("contact_name"));
                    }
                    if (data.containsKey("org_inn")) {
                        mail_legal_inn.setText(data.get("org_inn"));
                    }
                    if (data.containsKey("org_kpp")) {
                        mail_legal_kpp.setText(data.get("org_kpp"));
                    }
                    if (data.containsKey("index")) {
                        mail_legal_index.setText(data.get("index"));
                    }
                } else {
                    if (data.containsKey("user_family")) {
                        mail_individual_family.setText(data.get("user_family"));
                    }
                    if (data.containsKey("user_otch")) {
                        mail_individual_otche.setText(data.get("user_otch"));
                    }
                    if (data.containsKey("index")) {
                        mail_individual_index.setText(data.get("index"));
                    }
                }
            } else if (deliveryTyoe == 2) {
                mDisableScroll = !delivery_select_transport.isChecked();
                delivery_select_transport.setChecked(true);
                if (userType == 1) {
                    if (data.containsKey("org_name")) {
                        transport_legal_org.setText(data.get("org_name"));
                    }
                    if (data.containsKey("contact_name")) {
                        transport_legal_face.setText(data.get("contact_name"));
                    }
                    if (data.containsKey("org_inn")) {
                        transport_legal_inn.setText(data.get("org_inn"));
                    }
                    if (data.containsKey("org_kpp")) {
                        transport_legal_kpp.setText(data.get("org_kpp"));
                    }
                    // In step 1 _loadData has not yet added the transport entries, so no button it
                    // adds can match yet; step 2 repeats this after they are added.
                    if (data.containsKey("transport_id")) {
                        mTransportLegalList.check(Integer.parseInt(data.get("transport_id")));
                    }
                    if (data.containsKey("transport_id")) {
                        int choiceId = Integer.parseInt(data.get("transport_id"));
                        RadioButton button = findButtonById(mTransportLegalList, choiceId);
                        if (button != null) {
                            button.setChecked(true);
                        }
                    }
                } else {
                    if (data.containsKey("user_family")) {
                        transport_individual_family.setText(data.get("user_family"));
                    }
                    if (data.containsKey("user_otch")) {
                        transport_individual_otche.setText(data.get("user_otch"));
                    }
                    if (data.containsKey("passport_serial")) {
                        transport_individual_serial.setText(data.get("passport_serial"));
                    }
                    if (data.containsKey("transport_id")) {
                        int choiceId = Integer.parseInt(data.get("transport_id"));
                        RadioButton button = findButtonById(mTransportIndividualList, choiceId);
                        if (button != null) {
                            button.setChecked(true);
                        }
                    }
                }
            }
            // Runs after select_type.check, so a saved choice overrides the default that the
            // customer-type listener selected. Values 1-4, 6 and 7 go to the individual group, 5
            // to the legal group; any other value leaves the selection unchanged.
            if (data.containsKey("pay_type")) {
                int payType = Integer.parseInt(data.get("pay_type"));
                if (payType == 1) {
                    pay_individual.check(R.id.pay_type_1);
                } else if (payType == 2) {
                    pay_individual.check(R.id.pay_type_2);
                } else if (payType == 3) {
                    pay_individual.check(R.id.pay_type_3);
                } else if (payType == 4) {
                    pay_individual.check(R.id.pay_type_4);
                } else if (payType == 5) {
                    pay_legal.check(R.id.pay_type_5);
                } else if (payType == 6) {
                    pay_individual.check(R.id.pay_type_6);
                } else if (payType == 7) {
                    pay_individual.check(R.id.pay_type_7);
                }
            }
        }
        // Only step 1 starts the request; step 2 passes false, so the callback does not trigger
        // another load.
        if (loadRemoteData) {
            _loadData();
        }
    }
}
