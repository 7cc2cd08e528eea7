/*
 * Cart screen: hosts a CartFragment and answers its callbacks. It passes errors to the base
 * activity's handlers and opens product pages. After loading it refreshes the drawer and cart
 * info, and it leaves for the catalog when the cart is empty.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Bundle;

public class CartActivity extends AbstractActivity  implements CartFragment.onCompleteLoading{

    private boolean isViewDetaled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Detail mode is on unless the saved "is_detail" option holds something other than "1".
        isViewDetaled = Helper.getOption(this, "is_detail", "1").equals("1");

        setTitle("Корзина");
        mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop(), Helper.dpToPx(this, 8), mToolbar.getPaddingBottom());
    }

    @Override
    protected AbstractFragment getFragment() {
        return CartFragment.newInstance();
    }


    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        httpResFalse(code, message);
    }

    @Override
    public void onClickProduct(ProductEntity product) {
        // The adapter shows cost-0 items as unavailable, so tapping one opens nothing.
        if (product.cost != 0) {
            Intent intent = new Intent(this, ProductActivity.class);
            intent.putExtra("product_id", product.id);
            intent.putExtra("is_guest", isGuestAccess());
            intent.putExtra("product_name", product.name);
            Helper.goActivity(this, intent);
        }
    }

    @Override
    public void onLoaded() {
        if (drawerLeftFragment != null) drawerLeftFragment.updateAdapter();
        showCartInfo();
    }

    @Override
    public void onEmptyCart() {
        // finish takes the empty cart off the back stack, so Back does not return to it.
        startActivity(new Intent(this, GlobalCatalogActivity.class));
        finish();
    }
}
