package ru.dranenor.tk_sad;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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
        assertTrue(texts(main).contains("Моя витрина"));
        ListView cats = main.findViewById(R.id.container).findViewById(R.id.list);
        waitFor(() -> cats.getCount() > 0);
        assertEquals(7, cats.getCount());
        tapRow(cats, "Платья");

        ProductsActivity products = follow(ProductsActivity.class);
        assertTrue(texts(products).contains("Платья"));
        RecyclerView grid = products.findViewById(R.id.list);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        settle();
        assertEquals("Новинка\n1500 руб.\n2300 руб.\nУстаревший\n1200 руб.\n", texts(grid));

        grid.getChildAt(0).performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(501, product.getLongExtra("product_id", 0));
        assertEquals("Платье летнее", product.getStringExtra("product_name"));
    }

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
