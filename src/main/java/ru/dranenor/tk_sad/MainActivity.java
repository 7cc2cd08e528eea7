/*
 * Main showcase screen for signed-in users. It shows the category list fragment, sets the title
 * and menu by account type, and opens a product list when a category is tapped. Loading errors
 * reported by the fragment go to the base activity's handlers. The cart menu entry is dimmed and
 * disabled while the cart total is zero, and back navigation is turned off.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AbstractActivity implements CatsFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After base setup, the screen stops early when isAuth(false) fails, leaving the title and
        // cart info unset; mType, mLogin and mToken come from the base class.
        super.onCreate(savedInstanceState);

        //проверка авторизации пользователя
        if(!isAuth(false))
            return;

        //устанавливаем заголовок
        if(mType == 2)
            setTitle("\u0412\u0438\u0442\u0440\u0438\u043d\u0430 - " + mLogin);
        else
            setTitle("\u041c\u043e\u044f \u0432\u0438\u0442\u0440\u0438\u043d\u0430");
        //инфо - сведения о корзине
        updateCartInfo(mToken);
    }

    @Override
    protected AbstractFragment getFragment() {
        return CatsFragment.newInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Type 2 accounts get their own menu resource, matching the login-based title set in
        // onCreate.
        if(mType == 2)
            getMenuInflater().inflate(R.menu.menu_main_2, menu);
        else
            getMenuInflater().inflate(R.menu.menu_main_1, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //визуализация кнопки корзины
        MenuItem cart = menu.findItem(R.id.action_cart);
        // The null check covers a menu that has no cart item.
        if (cart != null) {
            // A cart cost of exactly zero counts as empty; the icon is then dimmed to alpha 50 of
            // 255 and the item disabled.
            if (Helper.getCartCost(this) != 0) {
                cart.setEnabled(true);
                cart.getIcon().setAlpha(255);
            } else {
                cart.setEnabled(false);
                cart.getIcon().setAlpha(50);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onError() {
        this.httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        this.httpResFalse(code, message);
    }

    @Override
    public void onClickCat(CatEntity cat) {
        Intent intent = new Intent(this, ProductsActivity.class);
        // The category id and name travel as extras to ProductsActivity.
        intent.putExtra("cat_id", cat.cat_id);
        intent.putExtra("cat_name", cat.cat_name);
        Helper.goActivity(this, intent);
    }

    /**
     * Запрет на возвращение назад
     */
    @Override
    protected boolean isBackSupport() {
        return false;
    }
}
