/*
 * Screen that hosts SendOrderFragment and passes its load errors to inherited handlers.
 */
package ru.dranenor.tk_sad;

import android.os.Bundle;

public class SendOrderActivity extends AbstractActivity implements SendOrderFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Оформление заказа");
    }

    @Override
    protected AbstractFragment getFragment() {
        return SendOrderFragment.newInstance();
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        // Unlike the review and product screens, a false status goes to httpResFalse, the
        // non-redirecting handler.
        httpResFalse(code, message);
    }

    @Override
    public boolean isShowCartInfo() {
        return false;
    }
}
