package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Product card. Opened with the product_id (long) and product_name extras, and is_guest from the
 * guest screens. The user type is passed to ProductFragment as its role.
 */
public class ProductActivity extends AbstractActivity implements ProductFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is the product_name extra as passed.
        setTitle(getIntent().getStringExtra("product_name"));
    }

    @Override
    protected int getResLayout() {
        return R.layout.activity_main_3;
    }

    @Override
    protected AbstractFragment getFragment() {
        // Without a product_id extra, the fragment gets id 0.
        return ProductFragment.newInstance(mType, getIntent().getLongExtra("product_id", 0));
    }

    @Override
    public void onGetSizes() {
        Intent intent = new Intent(this, SizesActivity.class);
        intent.putExtra("product_id", getIntent().getLongExtra("product_id", 0));
        intent.putExtra("product_name", getIntent().getStringExtra("product_name"));
        // The sizes screen gets only the id and name, not is_guest.
        Helper.goActivity(this, intent);
    }

    @Override
    public void onLoaded(ProductEntity c) {
        // The cart info and menu are refreshed once the product has loaded.
        showCartInfo();
        invalidateOptionsMenu();

        ((TextView) findViewById(R.id.text_toolbar)).setText(c.cost + " руб");
        if (drawerLeftFragment != null) {
            drawerLeftFragment.updateAdapter();
        }
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onSlideClick(int index, ProductEntity c) {
        // No full-size gallery screen exists, so a tap on a slide does nothing.
    }

    @Override
    public void onResFalse(int code, String message) {
        httpResFalseRedirect(code, message);
    }

    @Override
    public void onBuy() {
        // Role 1 sees "Изменить цену" on the buy block and edits the sizes instead of buying.
        if (mType == 1) {
            onGetSizes();
            return;
        }

        Intent intent = new Intent(this, ShoppingActivity.class);
        intent.putExtra("product_id", getIntent().getLongExtra("product_id", 0));
        intent.putExtra("product_name", getIntent().getStringExtra("product_name"));
        // Unlike the sizes screen, the purchase screen needs to know about guest access.
        intent.putExtra("is_guest", isGuestAccess());
        Helper.goActivity(this, intent);
    }
}
