/*
 * Shows one category's products: the title comes from the "cat_name" extra and the fragment from
 * "cat_id". As the fragment's callback target, it sends load failures to the base activity's error
 * handlers and opens ProductActivity for a tapped product.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Bundle;

public class ProductsActivity extends AbstractActivity implements ProductsFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("cat_name"));
    }

    @Override
    protected AbstractFragment getFragment() {
        Intent intent = getIntent();
        // Without a "cat_id" extra, the fragment is asked for category 0.
        return ProductsFragment.newInstance(intent.getLongExtra("cat_id", 0));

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
    public void onClickProduct(ProductEntity product) {
        Intent intent = new Intent(ProductsActivity.this, ProductActivity.class);
        intent.putExtra("product_id", product.id);
        intent.putExtra("product_name", product.name);
        Helper.goActivity(ProductsActivity.this, intent);
    }
}
