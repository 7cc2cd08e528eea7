/*
 * Lays out an order's contact block (phone, address, name, comment and cost) in a light Roboto
 * font, with a loader and a page container. The OK button and the call button are forwarded to the
 * host activity, which must implement onCompleteLoading. onCreate reads the order id and loads the
 * font. onCreateView runs after it and applies that font to every text view and button it looks
 * up.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

public class OrderInfoFragment extends AbstractFragment {

    onCompleteLoading completeLoading;
    public interface onCompleteLoading {
        void onResFalse(int code, String error);
        void onError();
        void onClickOK();
        void onPhoneCall(String phone);
    }

    private Context mContext;
    private Long mOrder;
    private String mPhone;

    private Typeface mFontRobotoLight;
    private LinearLayout mPage;
    private AVLoadingIndicatorView mLoader;
    private TextView mTextPhone;
    private TextView mTextAddress;
    private TextView mTextName;
    private TextView mTextComment;
    private TextView mTextCost;

    // newInstance constructor for creating fragment with arguments
    public static OrderInfoFragment newInstance(long data) {
        OrderInfoFragment fragment = new OrderInfoFragment();
        Bundle args = new Bundle();
        args.putLong("order", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails when the fragment attaches.
            completeLoading = (onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // getLong returns a primitive that is autoboxed into the Long field. A missing argument
        // gives 0.
        mOrder = getArguments().getLong("order");
        // The font is created once per fragment here, before onCreateView uses it.
        mFontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_order_info, container, false);
        mTextPhone = layout.findViewById(R.id.output_phone);
        Button button_phone = layout.findViewById(R.id.button_phone);
        mTextAddress = layout.findViewById(R.id.output_address);
        mTextName = layout.findViewById(R.id.output_name);
        mTextComment = layout.findViewById(R.id.output_comment);
        mTextCost = layout.findViewById(R.id.output_cost);
        // установка типов шрифтов
        mTextPhone.setTypeface(mFontRobotoLight);
        button_phone.setTypeface(mFontRobotoLight);
        mTextAddress.setTypeface(mFontRobotoLight);
        mTextName.setTypeface(mFontRobotoLight);
        mTextComment.setTypeface(mFontRobotoLight);
        mTextCost.setTypeface(mFontRobotoLight);
        // кнопки
        Button button_ok = layout.findViewById(R.id.button_ok);
        // прогресс
        mPage = layout.findViewById(R.id.page_block);
        mLoader = layout.findViewById(R.id.loader);
        // кнопка OK
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host decides what OK does. OrderInfoActivity goes back.
                completeLoading.onClickOK();
            }
        });
        // создание listener`ов для кнопок
        button_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPhone is read when the button is clicked, not when the view is built, so the
                // value current at click time is sent.
                completeLoading.onPhoneCall(mPhone);
            }
        });
        // возвращение из метода слои разметки
        return layout;
    }

    @Override
    protected void loadData() {

    }
}
