/*
 * Screen that hosts ReviewsFragment and receives its load results, which it hands to inherited
 * error handlers.
 */
package ru.dranenor.tk_sad;

import android.os.Bundle;

public class ReviewsActivity extends AbstractActivity implements ReviewsFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Отзывы наших клиентов");
    }

    @Override
    protected AbstractFragment getFragment() {
        return ReviewsFragment.newInstance();
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        // A reply with a false status goes to the redirecting handler, not to httpResFalse.
        httpResFalseRedirect(code, message);
    }

    @Override
    public boolean isShowCartInfo() {
        // Returning false keeps the cart summary hidden on this screen.
        return false;
    }
}
