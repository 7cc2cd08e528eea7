/*
 * Walks the catalog from the drawer into a category, then switches to list view, sorts by price,
 * and scrolls until the next page is requested. prices reads only the cards attached to the
 * RecyclerView, in layout order, so each assertion covers what is laid out on screen. menu passes
 * the toolbar's item straight to onOptionsItemSelected. tap climbs from the view showing the text
 * up to the nearest ancestor that has a click listener.
 */
package ru.dranenor.tk_sad;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class CatalogTest extends AppTest {

    @Test
    public void treeProductsViewSortNextPage() {
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        waitFor(() -> Helper.getToken(home) != null);
        // Entry 24 opens the category tree, and the drawer can only be used once the guest token
        // exists.
        drawer(home, 24);
        CatCatalogActivity tree = follow(CatCatalogActivity.class);
        waitFor(() -> texts(tree).contains("Платья"));
        tap(tree.findViewById(R.id.container), "Платья");

        CatCatalogActivity cat = follow(CatCatalogActivity.class);
        // Tapping the category passes its id on to the new screen as cat_id.
        assertEquals(11, cat.getIntent().getLongExtra("cat_id", 0));
        waitFor(() -> list(cat) != null && list(cat).getAdapter() != null);
        settle();
        assertEquals("1500 2300 4900 1800", prices(list(cat)));

        Toolbar toolbar = cat.findViewById(R.id.toolbar);
        // Switching the view stores list in the view_catalog option, and the menu item's title
        // then offers the grid instead.
        menu(cat, R.id.action_view);
        assertEquals("list", Helper.getOption(cat, "view_catalog"));
        assertFalse(list(cat).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Сеткой", toolbar.getMenu().findItem(R.id.action_view).getTitle().toString());

        // Sorting by cost ascending reloads the list, which must stay in list layout after the
        // reload.
        menu(cat, R.id.action_sort_cost_asc);
        waitFor(() -> list(cat).getAdapter() != null);
        settle();
        RecyclerView rv = list(cat);
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("1200 1500 1800", prices(rv));

        // the next page (empty for a category of 6) shows its loader row and takes it away again
        List<String> changes = new ArrayList<>();
        // The observer records the position of every row inserted or removed.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("+" + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.add("-" + start);
            }
        });
        // Across the two scrolls, the test expects exactly one loader row inserted at position 6,
        // right after products 0–5, and then removed again.
        rv.scrollBy(0, 100000);
        settle();
        rv.scrollBy(0, 100000);
        settle();
        assertEquals("[+6, -6]", changes.toString());
        // After scrolling to the end, the cards still laid out are the three most expensive ones.
        assertEquals("2100 2300 4900", prices(rv));
    }

    /** Selects the item of the screen's options menu. */
    private static void menu(CatCatalogActivity a, int id) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        a.onOptionsItemSelected(toolbar.getMenu().findItem(id));
        settle();
    }

    private static RecyclerView list(CatCatalogActivity a) {
        return a.findViewById(R.id.container).findViewById(R.id.list);
    }

    /** Prices of the product cards on screen, top to bottom. */
    private static String prices(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView price = rv.getChildAt(i).findViewById(R.id.price);
            // Children without a price view are skipped, and the price suffix is stripped so that
            // only the number remains.
            if (price != null) out.append(price.getText().toString().replace(" руб.", "")).append(' ');
        }
        return out.toString().trim();
    }

    /** Taps the clickable row holding that text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view with text " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }
}
