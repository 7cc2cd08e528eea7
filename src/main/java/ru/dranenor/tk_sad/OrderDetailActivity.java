/*
 * Shows a single order. The id comes from the "order_id" long extra set by getMyIntent; it goes
 * into the title and is passed to OrderDetailFragment. Fragment callbacks route errors to the base
 * activity and product taps to ProductActivity.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OrderDetailActivity extends AbstractActivity implements OrderDetailFragment.onCompleteLoading {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent getLongExtra yields 0, so the title reads "Заказ - 0".
        setTitle("Заказ - " + Long.toString(getIntent().getLongExtra("order_id", 0)));
    }

    @Override
    protected AbstractFragment getFragment() {
        return OrderDetailFragment.newInstance(getIntent().getLongExtra("order_id", 0));
    }

    public static Intent getMyIntent(Context context, long order_id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order_id", order_id);

        return intent;
    }

    @Override
    public void onError() {
        super.httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        super.httpResFalseRedirect(code, message);
    }

    @Override
    public void onClickProduct(ProductEntity product) {
        // A cost of 0 marks a product as unavailable (OrderDetailAdapter shows it that way), so
        // tapping it opens nothing.
        if (product.cost != 0) {
            Intent intentProduct = new Intent(this, ProductActivity.class);
            intentProduct.putExtra("product_id", product.id);
            intentProduct.putExtra("product_name", product.name);

            Helper.goActivity(this, intentProduct);
        }
    }
}
