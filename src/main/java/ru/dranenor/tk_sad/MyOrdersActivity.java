/*
 * Screen titled "Мои заказы". It hosts the fragment from MyOrdersFragment.newInstance through the
 * getFragment hook of AbstractActivity. The fragment's loading errors go to the base class's HTTP
 * handlers.
 */
package ru.dranenor.tk_sad;

import android.os.Bundle;

public class MyOrdersActivity extends AbstractActivity implements MyOrdersFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Мои заказы");
    }

    @Override
    protected AbstractFragment getFragment() {
        return MyOrdersFragment.newInstance();
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        // A false result is forwarded with its code and message to the base class, which decides
        // any redirect.
        httpResFalseRedirect(code, message);
    }
}
