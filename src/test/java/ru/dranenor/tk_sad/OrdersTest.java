/*
 * Covers the order screens: the client's order list and an order's detail with its products and
 * pay button, pull-to-refresh ending on empty, full, failing and unreachable answers with errors
 * shown, the seller's orders reached from MainActivity's toolbar menu, and the call button of the
 * order info screen. payButtons builds each row of a detail list through the adapter itself, so it
 * sees every row, whether or not it is on screen.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTest {

    @Test
    public void myOrdersOpenDetailWithProductsAndPayLink() throws Exception {
        login("client@shop.test");
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        // The drawer item at this index is expected to open MyOrdersActivity; its rows must
        // include orders 1003 and 1001 with their two statuses.
        drawer(home, 4);
        MyOrdersActivity orders = follow(MyOrdersActivity.class);
        ListView list = list(orders);
        String rows = rows(list);
        assertTrue(rows, rows.contains("№1003\n") && rows.contains("№1001\n") && rows.contains("Ожидает оплаты") && rows.contains("Отправлен"));

        // Tapping the first row, order 1003, opens its detail. Each expected product string gives
        // name, size, price and quantity separated by newlines.
        list.performItemClick(null, 0, 0);
        OrderDetailActivity detail = follow(OrderDetailActivity.class);
        assertTrue(texts(detail).contains("Заказ - 1003"));
        rows = rows(list(detail));
        assertTrue(rows, rows.contains("Состав заказа\nБрюки льняные\nРазмер: 50\n2200 руб\n1\n") && rows.contains("Футболка детская\nРазмер: 98\n400 руб\n2\n"));
        // Exactly one pay button is visible, and clicking it starts an ACTION_VIEW intent for
        // order 1003.
        assertEquals(1, payButtons(list(detail), true));
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("http://store.example/to_pay_order?order=1003", pay.getDataString());

        // a sent order has no pay button
        detail = launch(OrderDetailActivity.class, OrderDetailActivity.getMyIntent(detail, 1001));
        // Order 1001 is opened directly through getMyIntent, and its detail is expected to show no
        // visible pay button.
        assertTrue(rows(list(detail)).contains("Рубашка льняная"));
        assertEquals(0, payButtons(list(detail), false));
    }

    @Test
    public void myOrdersPullEndsOnEveryAnswerAndErrorsAreShown() throws Exception {
        login("client@shop.test");
        Helper.delOption(RuntimeEnvironment.getApplication(), "app_create");
        // The full order list is fetched and saved as a string before the empty list is served, so
        // it can be served again later.
        String full = get("/abpro/get_my_orders/?token=" + Helper.getToken(RuntimeEnvironment.getApplication()));
        serve("{\"status\":true,\"list\":[]}");
        MyOrdersActivity orders = launch(MyOrdersActivity.class);
        View empty = orders.findViewById(R.id.block_empty);
        // With the empty list served at launch, the screen shows block_empty.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // the first orders replace the empty block
        serve(full);
        // pull is expected to hand back the refresh layout once the refresh has ended; with the
        // full list served the empty block hides and order 1003 appears.
        assertFalse(pull(orders).isRefreshing());
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(rows(list(orders)).contains("№1003\n"));

        // an HTTP error and a failed call end the pull with the error shown
        serve(null);
        // An HTTP error, then an unreachable server, each end the refresh with an error dialog,
        // which is dismissed before the next step.
        assertFalse(pull(orders).isRefreshing());
        assertTrue(dialogTexts().contains("Ошибка"));
        dialog().dismiss();
        serverDown();
        assertFalse(pull(orders).isRefreshing());
        assertTrue(dialogTexts().contains("Ошибка"));

        // the seller's orders and an order's detail
        dialog().dismiss();
        // With errors served again, OrdersActivity shows the error on launch and again on a pull,
        // and the detail of order 1003 shows it on launch.
        serve(null);
        OrdersActivity all = launch(OrdersActivity.class);
        assertTrue(dialogTexts().contains("Ошибка"));
        dialog().dismiss();
        assertFalse(pull(all).isRefreshing());
        assertTrue(dialogTexts().contains("Ошибка"));
        dialog().dismiss();
        launch(OrderDetailActivity.class, OrderDetailActivity.getMyIntent(orders, 1003));
        assertTrue(dialogTexts().contains("Ошибка"));
    }

    @Test
    public void ordersMenuOfSellerOpensDetail() throws Exception {
        login("seller@shop.test");
        MainActivity main = launch(MainActivity.class);
        // The main looper is idled for a second before the toolbar menu is read, and the test
        // fails with its own message if the orders item is absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MenuItem item = main.mToolbar.getMenu().findItem(R.id.action_orders);
        assertNotNull("no orders menu item", item);
        main.onOptionsItemSelected(item);
        OrdersActivity orders = follow(OrdersActivity.class);
        ListView list = list(orders);
        String rows = rows(list);
        // The seller's first row is order 1004, one item for 3200.
        assertTrue(rows, rows.startsWith("1004\n1 шт, на 3200 руб\n31.07.2026"));

        list.performItemClick(null, 0, 0);
        OrderDetailActivity detail = follow(OrderDetailActivity.class);
        assertTrue(texts(detail).contains("Заказ - 1004"));
        assertTrue(rows(list(detail)).contains("Комбинезон утеплённый"));
    }

    @Test
    public void orderInfoCallButtonPlacesCall() throws Exception {
        login("client@shop.test");
        // The order id goes in as a long extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("order_id", 1001L);
        OrderInfoActivity info = launch(OrderInfoActivity.class, intent);
        assertTrue(texts(info).contains("Заказ - 1001"));
        // The call button is expected to start ACTION_CALL with a "tel" URI.
        info.findViewById(R.id.button_phone).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    /** Counts the shown pay buttons, clicking them when asked. */
    private static int payButtons(ListView list, boolean click) {
        // getView is called with a null convertView, so each row is built fresh; a row with no
        // btn_pay view, or with it not visible, is not counted.
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View pay = list.getAdapter().getView(i, null, list).findViewById(R.id.btn_pay);
            if (pay != null && pay.getVisibility() == View.VISIBLE) {
                n++;
                if (click) pay.performClick();
            }
        }
        return n;
    }
}
