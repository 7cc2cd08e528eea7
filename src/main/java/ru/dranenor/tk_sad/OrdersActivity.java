/*
 * Hosts the order list under the title "Заказы", sends the fragment's errors to the inherited HTTP
 * handlers, and opens the order detail screen for the order that was tapped.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Bundle;

public class OrdersActivity extends AbstractActivity implements
        OrdersFragment.onCompleteLoading {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Заказы");
    }

    @Override
    protected AbstractFragment getFragment() {
        return OrdersFragment.newInstance();
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String error) {
        httpResFalseRedirect(code, error);
    }

    @Override
    public void onClickOrder(OrderEntity item) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The order's id travels as a long extra under "order_id".
        intent.putExtra("order_id", item.id);
        Helper.goActivity(this, intent);
    }
}
