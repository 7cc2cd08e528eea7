/*
 * Robolectric test of a seller browsing their own showcase. It goes from the category list in
 * MainActivity to the product grid of ProductsActivity, and then to the intent that opens one
 * product. It ends by pulling to refresh both list screens while the server answers with HTTP
 * errors. Each next screen is picked up with follow(), and views are read only after waitFor has
 * seen the adapters fill.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ShowcaseTest extends AppTest {

    @Test
    public void categoriesProductsProduct() throws Exception {
        login("seller@shop.test");
        // signed in during this run: the start-up key check is already done
        Helper.delOption(RuntimeEnvironment.getApplication(), "app_create");
        MainActivity main = launch(MainActivity.class);
        // the seller's own showcase, not a vendor's as a buyer sees it
        assertFalse(main.getTitle().toString().contains("seller@shop.test"));
        ListView cats = main.findViewById(R.id.container).findViewById(R.id.list);
        waitFor(() -> cats.getCount() > 0);
        // The seller's data yields seven categories. tapRow then needs the "Платья" row among the
        // attached children.
        assertEquals(7, cats.getCount());
        tapRow(cats, "Платья");

        ProductsActivity products = follow(ProductsActivity.class);
        assertTrue(texts(products).contains("Платья"));
        RecyclerView grid = products.findViewById(R.id.list);
        // The adapter must hold exactly three products. settle() then lets the grid lay out and
        // bind them before texts() reads the views.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        settle();
        // The grid's texts, one per line, in card order: the first card has a label and a price,
        // the second only a price, and the third a label and a price. Every price ends with "
        // руб.".
        assertEquals("Новинка\n1500 руб.\n2300 руб.\nУстаревший\n1200 руб.\n", texts(grid));

        // Clicking the first card starts ProductActivity for product 501, with its name carried
        // alongside the id.
        grid.getChildAt(0).performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // getLongExtra defaults to 0, so a missing or non-long extra fails here as 0 ≠ 501.
        assertEquals(501, product.getLongExtra("product_id", 0));
        assertEquals("Платье летнее", product.getStringExtra("product_name"));

        // an HTTP error ends a pull of either list with the error shown
        serve(null);
        for (Activity screen : new Activity[]{main, products}) {
            // The refresh indicator must already be off when pull() returns. The dialog is
            // dismissed so that the next screen's check sees the dialog its own pull raised.
            assertFalse(pull(screen).isRefreshing());
            assertTrue(dialogTexts().contains("Ошибка"));
            dialog().dismiss();
        }
    }

    /**
     * Finds an attached row by its name text and passes its adapter position, taken from
     * getPositionForView, to performItemClick. The item listener therefore gets the row view and
     * position that a tap would give, with id 0.
     */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(text)) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                return;
            }
        }
        fail("no row " + text);
    }
}
