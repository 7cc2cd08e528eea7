/*
 * Drives the home catalog screen, GlobalCatalogActivity, through the AppTest helpers. One test
 * scrolls the first tab's grid until a further page loads, watching the adapter's change notices,
 * then switches tabs, opens a product, and makes a next-page request fail before retrying it.
 * Another checks that HTTP errors show the error block on two launches in a row. The last signs in
 * a client, cancels one of two unpaid orders in the popup and follows the pay link of the other.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Reaches the tab's fragment through the pager's adapter and returns its grid; the fragment's
     * view must already exist, which is why callers wait for it first.
     */
    private static RecyclerView grid(GlobalCatalogActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.pager);
        return ((GlobalCatalogTabsAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list);
    }

    /** "position=price" of each product card on screen. */
    private static String shown(RecyclerView rv) {
        // Only children that are currently laid out are visited, so the result covers the cards on
        // screen rather than the whole adapter; children without a price view are skipped.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView price = rv.getChildAt(i).findViewById(R.id.price);
            if (price != null) out.append(rv.getChildAdapterPosition(rv.getChildAt(i))).append('=').append(price.getText()).append(' ');
        }
        // trim drops the trailing space, so four cards read as "10=… 11=… 12=… 13=…".
        return out.toString().trim();
    }

    @Test
    public void tabsPageAndProduct() throws Exception {
        GlobalCatalogActivity a = launch(GlobalCatalogActivity.class);
        ViewPager pager = a.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && grid(a, 0).getAdapter() != null);
        RecyclerView rv = grid(a, 0);
        // The first page is expected to hold ten products.
        assertEquals(10, rv.getAdapter().getItemCount());

        // every change the adapter reports must name positions that exist in its data
        List<String> slips = new ArrayList<>();
        // The observer is registered before scrolling so it sees every insert and remove. An
        // insert whose end passes the current item count, or a remove that starts past it, is
        // recorded; for example, inserting 4 rows at position 10 while the adapter reports 13
        // items would be a slip.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start + count > rv.getAdapter().getItemCount()) slips.add("inserted at " + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                if (start > rv.getAdapter().getItemCount()) slips.add("removed at " + start);
            }
        });
        // The long scroll is expected to load the next page, taking the count from 10 to 14; the
        // second scroll then brings the last cards into view.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 14);
        rv.scrollBy(0, 100000);
        settle();
        assertEquals("[]", slips.toString());
        // At the end of the list only positions 10 to 13 remain on screen.
        assertEquals("10=1300 руб. 11=1600 руб. 12=1900 руб. 13=1400 руб.", shown(rv));

        // Selecting the second tab is expected to give pager index 1 but to store "2" under
        // tab_current.
        click(a.findViewById(R.id.tabs), "Мужчинам");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", Helper.getOption(a, "tab_current"));
        RecyclerView men = grid(a, 1);
        assertTrue(shown(men), shown(men).startsWith("0=1700 руб. 1=1500 руб."));

        // Tapping the first card starts ProductActivity with the product's id and name as extras.
        men.getChildAt(0).performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(521, product.getLongExtra("product_id", 0));
        assertEquals("Рубашка льняная", product.getStringExtra("product_name"));

        // a failed next page takes its loading row away and is asked for again on the next scroll
        String page4 = get("/abpro/get_tab_products/?token=" + Helper.getToken(a) + "&cat=1&page=4");
        serve(null);
        List<String> urls = urls();
        // Scrolling up a little and back down again triggers the end-of-list load. After the
        // failure the count stays at 14 and exactly one request is recorded.
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 100000);
        settle();
        assertEquals(14, rv.getAdapter().getItemCount());
        assertEquals(1, urls.size());
        // With the saved page served again, the retry is expected to ask for page 4 once more, as
        // the second recorded request.
        serve(page4);
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 100000);
        settle();
        assertTrue(urls.get(1), urls.get(1).endsWith("&cat=1&page=4"));
    }

    @Test
    public void httpErrorsOfKeyCheckAndTabsShowTheErrorBlock() throws Exception {
        // Failing responses are set before the first launch, so the key check made on start sees
        // the error.
        serve(null);
        GlobalCatalogActivity first = launch(GlobalCatalogActivity.class);
        assertEquals(View.VISIBLE, first.findViewById(R.id.block_error).getVisibility());
        // the key check is done once a start; the next screen loads its tabs
        GlobalCatalogActivity again = launch(GlobalCatalogActivity.class);
        // A second launch in the same test is expected to show the error block as well.
        assertEquals(View.VISIBLE, again.findViewById(R.id.block_error).getVisibility());
    }

    @Test
    public void unpaidOrdersCancelOneAndPay() throws Exception {
        // Clearing the static flag lets the unpaid-orders popup show again in this test.
        MyApplication.showedWaitOrders = false;
        login("client@shop.test");
        launch(GlobalCatalogActivity.class);
        // Waits until the popup lists order 1003; it holds two rows, with 1002 first.
        waitFor(() -> dialogTexts().contains("№1003"));
        Dialog waits = dialog();
        ViewGroup rows = waits.findViewById(R.id.list_orders);
        assertEquals(2, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(0)).contains("№1002"));

        // Delete on the first row asks for confirmation. Confirming is expected to remove that row
        // while the popup stays open, and the server's list of unpaid orders drops to one.
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertTrue(dialogTexts().contains("отменить заказ - #1002"));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(texts(rows).contains("№1003"));
        assertTrue(waits.isShowing());
        assertEquals(1, api().getWaitOrders(Helper.getToken(RuntimeEnvironment.getApplication())).execute().body().order.list.size());

        // click finds the view showing that text; paying starts an ACTION_VIEW intent whose data
        // carries the order number.
        click(rows, "Оплатить");
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(Uri.parse("https://shop.example/to_pay_order?order=1003"), pay.getData());
    }
}
