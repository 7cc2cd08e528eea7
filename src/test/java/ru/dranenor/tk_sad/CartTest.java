/*
 * Drives the cart through CartActivity, the catalog's cart bar and ShoppingActivity against the
 * stub server. Each test checks both the server's cart count and the totals the app stores and
 * displays. add and inCart call the API directly with the stored token, so setup and checks bypass
 * the UI. row and tap find a laid-out list row by the text of one of its views and click a child
 * in that row; tap then settles and waits for the loading dialog to close. The coupon test checks
 * that a 200 bonus lowers shown totals, while counts and costs stop at zero instead of going
 * negative.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends AppTest {

    /**
     * JUnit creates a new test instance for each test method, so this field is read again for
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The call must return status true; otherwise the setup counts as a test failure rather than a
     * silent skip.
     */
    private void add(long size) throws Exception {
        assertTrue(api().addBuyProduct(Helper.getToken(app), size, "ru.dranenor.tk_sad").execute().body().status);
    }

    /**
     * This reads the count from the server's cart total, independent of the totals the app stores
     * locally.
     */
    private int inCart() throws Exception {
        return api().getCartTotal(Helper.getToken(app), "ru.dranenor.tk_sad").execute().body().count;
    }

    /** The list row whose view of that id shows the text. */
    private static View row(Activity activity, int id, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled off screen is
        // not found. fail throws, so the return below only satisfies the compiler.
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) return row;
        }
        fail("no row " + text);
        return null;
    }

    /**
     * settle lets the click's server call complete, and answered then waits until the loading
     * dialog is gone before the test goes on.
     */
    private static void tap(Activity activity, int rowId, String text, int id) {
        row(activity, rowId, text).findViewById(id).performClick();
        settle();
        answered();
    }

    /** Waits until the app's "Загрузка..." dialog is gone, that is, the server has answered. */
    private String startedClass() {
        // This removes the next started activity from the queue and returns its class name; if
        // nothing was started, the null intent makes the test fail.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cartListsChangesCountsDeletesAndEmpties() throws Exception {
        login("client@shop.test");
        add(50102);
        add(52101);
        CartActivity activity = launch(CartActivity.class);
        // Two rows are expected, one for each size added.
        waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getChildCount() == 2);
        String shown = texts(activity);
        // Each expected text must be followed by a newline, because texts writes one TextView per
        // line; a match therefore covers a whole text, not a prefix. The shirt's price follows
        // from the totals: 3200 - 1500 = 1700.
        for (String s : new String[]{"Платье летнее", "Размер: 44", "1500 руб", "Рубашка льняная", "Размер: 48", "Итого 2 шт. на 3200 руб"})
            assertTrue(s + " in " + shown, shown.contains(s + "\n"));

        // Tapping the count button opens the dialog with the NumberPicker.
        tap(activity, R.id.title, "Платье летнее", R.id.button_count);
        Dialog picker = dialog();
        ((NumberPicker) picker.findViewById(R.id.number)).setValue(3);
        picker.findViewById(R.id.button_select).performClick();
        settle();
        answered();
        // The cart now holds three dresses and one shirt, 4 items in all, and the total is 3·1500
        // + 1700 = 6200.
        assertEquals(4, inCart());
        assertTrue(texts(activity).contains("Итого 4 шт. на 6200 руб"));
        assertEquals("3", ((TextView) row(activity, R.id.title, "Платье летнее").findViewById(R.id.button_count)).getText().toString());

        // button_del removes the shirt row entirely, bringing the count from 4 down to 3.
        tap(activity, R.id.title, "Рубашка льняная", R.id.button_del);
        assertEquals(3, inCart());
        assertFalse(texts(activity).contains("Рубашка льняная"));

        // Tapping the row body opens the product, and its extras carry the product id and name.
        tap(activity, R.id.title, "Платье летнее", R.id.item);
        Intent product = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(501, product.getLongExtra("product_id", 0));
        assertEquals("Платье летнее", product.getStringExtra("product_name"));

        // Deleting the dress row removes all three dresses at once. With the cart empty, the app
        // is expected to start the home catalog and finish this screen.
        tap(activity, R.id.title, "Платье летнее", R.id.button_del);
        assertEquals(0, inCart());
        assertEquals(GlobalCatalogActivity.class.getName(), startedClass());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cartBarOpensCartAndChecksOutOrRefuses() throws Exception {
        login("client@shop.test");
        add(50102);
        GlobalCatalogActivity activity = launch(GlobalCatalogActivity.class);
        // The cart bar on the catalog shows the single dress that was added.
        waitFor(() -> texts(activity).contains("Итого 1 шт. на 1500 руб"));

        // Tapping the bar opens the cart, while total_button first asks the server and only then
        // starts SendOrderActivity.
        activity.findViewById(R.id.total_block).performClick();
        assertEquals(CartActivity.class.getName(), startedClass());
        activity.findViewById(R.id.total_button).performClick();
        settle();
        answered();
        assertEquals(SendOrderActivity.class.getName(), startedClass());

        // the cart was emptied elsewhere: the server refuses the check-out
        api().clearBuyProduct(Helper.getToken(app), 50102, "ru.dranenor.tk_sad").execute();
        activity.findViewById(R.id.total_button).performClick();
        settle();
        answered();
        // The dialog's title and message come out of dialogTexts on separate lines.
        assertTrue(dialogTexts(), dialogTexts().contains("Внимание!\nКорзина пуста. Добавьте товары, чтобы оформить заказ."));
        // A refused check-out must start no activity at all.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void couponBonusComesOffOnlyWhileTheTotalStaysNonNegative() throws Exception {
        login("client@shop.test");
        // The coupon is worth 200: the dress costing 1500 then totals 1300 below.
        assertTrue(api().setQRCode(Helper.getToken(app), 1, "SAD-BONUS-200").execute().body().status);
        add(50102);

        // AbstractActivity.updateCartInfo
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        waitFor(() -> texts(home).contains("Итого 1 шт. на 1300 руб"));
        // the app starts again with stale totals and an emptied cart
        Helper.updateCartTotal(app, 5, 999);
        api().clearBuyProduct(Helper.getToken(app), 50102, "ru.dranenor.tk_sad").execute();
        Helper.setOption(app, "app_create", "true");
        launch(GlobalCatalogActivity.class);
        // After the relaunch, the stale totals must give way to a count and cost of 0, not 0 - 200
        // = -200.
        waitFor(() -> Helper.getCartCount(app) == 0);
        assertEquals(0, Helper.getCartCost(app));

        // ShoppingFragment
        add(50102);
        // The row whose checkbox reads 44 is the size that was added.
        ShoppingActivity shop = launch(ShoppingActivity.class, new Intent(app, ShoppingActivity.class).putExtra("product_id", 501L));
        waitFor(() -> ((ListView) shop.findViewById(R.id.list)).getChildCount() > 0);
        tap(shop, R.id.checkbox, "44", R.id.button_add);
        // Two dresses with the bonus cost 2·1500 - 200 = 2800.
        assertTrue(texts(shop).contains("Итого 2 шт. на 2800 руб"));
        // Each tap here removes one dress, so after the two taps the count is 0 and the cost is 0,
        // not -200.
        tap(shop, R.id.checkbox, "44", R.id.button_del);
        tap(shop, R.id.checkbox, "44", R.id.button_del);
        assertEquals(0, inCart());
        assertEquals(0, Helper.getCartCost(app));

        // CartFragment
        add(50102);
        CartActivity cart = launch(CartActivity.class);
        // One dress with the bonus costs 1500 - 200 = 1300.
        waitFor(() -> texts(cart).contains("Итого 1 шт. на 1300 руб"));
        tap(cart, R.id.title, "Платье летнее", R.id.button_del);
        // Removing the last row must leave the stored count and cost at 0.
        assertEquals(0, Helper.getCartCount(app));
        assertEquals(0, Helper.getCartCost(app));
    }
}
