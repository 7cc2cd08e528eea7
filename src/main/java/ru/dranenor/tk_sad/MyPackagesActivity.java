/*
 * Hosts the Russian Post packages screen: it sets a fixed title, supplies a MyPackagesFragment
 * through getFragment, and forwards the fragment's two error callbacks to the base activity's
 * httpError and httpResFalseRedirect.
 */
package ru.dranenor.tk_sad;

import android.os.Bundle;

public class MyPackagesActivity extends AbstractActivity implements MyPackagesFragment.onCompleteLoading {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Посылки Почты России");
    }

    @Override
    protected AbstractFragment getFragment() {
        return MyPackagesFragment.newInstance();
    }

    @Override
    public void onError() {
        super.httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        super.httpResFalseRedirect(code, message);
    }
}
