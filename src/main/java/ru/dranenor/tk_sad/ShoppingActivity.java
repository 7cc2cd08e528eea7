/*
 * Product screen: takes the product name and id from the launching intent and passes the id to
 * ShoppingFragment. Once the product loads, it fills in the toolbar price and the cart info.
 */
package ru.dranenor.tk_sad;

import android.os.Bundle;
import android.widget.TextView;

public class ShoppingActivity extends AbstractActivity implements ShoppingFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is the product_name extra, which is null if the intent lacks it.
        setTitle(getIntent().getStringExtra("product_name"));
    }

    @Override
    protected int getResLayout() {
        return R.layout.activity_main_3;
    }

    @Override
    protected AbstractFragment getFragment() {
        // A missing product_id extra reaches the fragment as 0.
        return ShoppingFragment.newInstance(getIntent().getLongExtra("product_id", 0));
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        httpResFalseRedirect(code, message);
    }

    @Override
    public void onLoaded(ProductEntity product) {
        // Cart info is shown only after the product has loaded.
        showCartInfo();

        ((TextView) findViewById(R.id.text_toolbar)).setText(product.cost + " руб");
        // The left drawer fragment may not exist, so it is refreshed only when present.
        if(drawerLeftFragment != null) {
            drawerLeftFragment.updateAdapter();
        }
    }
}
