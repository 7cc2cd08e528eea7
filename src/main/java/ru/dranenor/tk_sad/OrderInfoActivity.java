/*
 * Hosts OrderInfoFragment for the order id in the "order_id" extra and shows that id in the title.
 * It maps the fragment's callbacks: errors go to the inherited HTTP handlers, OK goes back, and a
 * phone request starts a call intent.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class OrderInfoActivity extends AbstractActivity implements
        OrderInfoFragment.onCompleteLoading {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set title actionbar
        setTitle("Заказ - " + Long.toString(getIntent().getLongExtra("order_id", 0)));
    }

    @Override
    protected AbstractFragment getFragment() {
        return OrderInfoFragment.newInstance(
                getIntent().getLongExtra("order_id", 0));
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onClickOK() {
        onBackPressed();
    }

    @Override
    public void onPhoneCall(String phone) {
        // ACTION_CALL dials at once rather than opening the dialer, which on Android needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        Helper.goActivity(this, intent);
    }

    @Override
    public void onResFalse(int code, String error) {
        httpResFalseRedirect(code, error);
    }
}
