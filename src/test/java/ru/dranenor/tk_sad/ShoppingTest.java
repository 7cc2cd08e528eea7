/*
 * Robolectric tests of ShoppingActivity, the screen that sells one product size by size. Each test
 * opens it for a product through the id and name extras, then drives its size rows and its
 * overflow menu. It checks the on-screen state and also the cart counts that the server itself
 * reports for the session's token. Each UI step (tap or pick) calls settle() and then answered()
 * before it returns, so the next assertion or step starts only after both. inCart prints every
 * size of the product, zeros included, so each expected string names all of them.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingTest extends AppTest {

    /**
     * The Robolectric application, used to build the launch intent and to read the stored token
     * for direct API calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the sizes screen of a product as the card's buy button does, for a signed-in client. */
    private ShoppingActivity open(long product, String name) throws Exception {
        // A client account is signed in first, so the cart counts read later through
        // Helper.getToken belong to that session.
        login("client@shop.test");
        ShoppingActivity activity = launch(ShoppingActivity.class, new Intent(app, ShoppingActivity.class)
                .putExtra("product_id", product).putExtra("product_name", name));
        // row() searches only the child views attached to the list, not the adapter, so the screen
        // is usable only once at least one row has been laid out.
        waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getChildCount() > 0);
        return activity;
    }

    /** The server's cart counts of the product's sizes, by size. */
    private String inCart(long product) throws Exception {
        // A TreeMap sorts by the size string, so the printed map is ordered lexicographically,
        // e.g. "{42=1, 44=1, 46=0, 48=0}". A size such as "100" would print before "42".
        TreeMap<String, Integer> counts = new TreeMap<>();
        // execute() runs the request synchronously on the test thread. A missing body or product
        // ends the test with a NullPointerException instead of an assertion message.
        for (ProductSizeEntity s : api().getBuyProductInfo(Helper.getToken(app), product, "ru.dranenor.tk_sad")
                .execute().body().product.sizes) counts.put(s.value, s.count);
        return counts.toString();
    }

    /**
     * Matches a row by its checkbox caption, which carries the size label. Only rows currently
     * attached to the ListView are searched.
     */
    private static View row(Activity activity, String size) {
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.checkbox)).getText().toString().equals(size)) return row;
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("no row " + size);
        return null;
    }

    /**
     * The id picks which view of the row is clicked: the checkbox, the add button or the delete
     * button.
     */
    private static void tap(Activity activity, String size, int id) {
        row(activity, size).findViewById(id).performClick();
        settle();
        answered();
    }

    /** Waits until the app's "Загрузка..." dialog is gone, that is, the server has answered. */
    private static void pick(Activity activity, int item) {
        // Opens the menu with button_more, takes the popup that Robolectric recorded last, and
        // calls its item listener directly with the item of that id instead of tapping a shown
        // item.
        activity.findViewById(R.id.button_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        settle();
        answered();
    }

    /**
     * Trace: checking 42 gives 42=1, and add on 44 gives 44=1. Unchecking 42 brings it back to 0,
     * and on 44 two adds and one delete give 1+2−1=2. The footer then shows 2 pieces at 2 × 1500 =
     * 3000, the unit price shown in the toolbar.
     */
    @Test
    public void sizesAreAddedRemovedAndCleared() throws Exception {
        ShoppingActivity activity = open(501, "Платье летнее");
        // The toolbar shows the unit price, not the product name passed in the extras.
        assertEquals("1500 руб", ((TextView) activity.findViewById(R.id.text_toolbar)).getText().toString());

        tap(activity, "42", R.id.checkbox);
        tap(activity, "44", R.id.button_add);
        assertEquals("{42=1, 44=1, 46=0, 48=0}", inCart(501));
        tap(activity, "42", R.id.checkbox);
        tap(activity, "44", R.id.button_add);
        tap(activity, "44", R.id.button_add);
        tap(activity, "44", R.id.button_del);
        assertEquals("{42=0, 44=2, 46=0, 48=0}", inCart(501));

        assertEquals("2", ((TextView) row(activity, "44").findViewById(R.id.counter)).getText().toString());
        assertTrue(((CheckBox) row(activity, "44").findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(activity, "42").findViewById(R.id.checkbox)).isChecked());
        // 2 pieces × 1500 = 3000, taken from the two pieces of size 44 left in the cart.
        assertTrue(texts(activity).contains("Итого 2 шт. на 3000 руб"));

        // counts that keep the box as it was leave the next tap on the box working
        tap(activity, "44", R.id.checkbox);
        // One tap on the checked box takes 44 from 2 to 0, so unchecking clears the whole count,
        // not one piece.
        assertEquals("{42=0, 44=0, 46=0, 48=0}", inCart(501));
    }

    /**
     * Two plus picks give 2 of 42, 44 and 46 but leave 48 at 0. One minus pick then takes one from
     * each, leaving 3 pieces at 3 × 1500 = 4500. Clear empties them all.
     */
    @Test
    public void menuAddsAndRemovesOneOfEachSizeAndClearsAll() throws Exception {
        ShoppingActivity activity = open(501, "Платье летнее");

        pick(activity, R.id.action_shopping_plus);
        pick(activity, R.id.action_shopping_plus);
        // 48 stays at 0 after two plus picks, so the plus item does not add to every size of the
        // product.
        assertEquals("{42=2, 44=2, 46=2, 48=0}", inCart(501));
        pick(activity, R.id.action_shopping_minus);
        assertEquals("{42=1, 44=1, 46=1, 48=0}", inCart(501));
        assertTrue(texts(activity).contains("Итого 3 шт. на 4500 руб"));
        assertEquals("1", ((TextView) row(activity, "46").findViewById(R.id.counter)).getText().toString());

        pick(activity, R.id.action_shopping_clear);
        assertEquals("{42=0, 44=0, 46=0, 48=0}", inCart(501));
        // With no pieces of the product left, the total block is hidden entirely (GONE), not shown
        // with zeros.
        assertEquals(View.GONE, activity.findViewById(R.id.total_block).getVisibility());
    }

    @Test
    public void refusedAddShowsErrorAndLeavesForHome() throws Exception {
        // Product 506 is opened so that adding size 44 is refused with the out-of-stock message.
        ShoppingActivity activity = open(506, "Платье-рубашка");

        tap(activity, "44", R.id.button_add);
        // dialogTexts() is passed as the assertion message, so a failure prints the texts that
        // were actually on screen.
        assertTrue(dialogTexts(), dialogTexts().contains("Этого размера нет в наличии"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // getNextStartedActivity consumes the oldest started intent not yet read, so this checks
        // the first screen launched after the OK button.
        assertEquals(GlobalCatalogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // a product the server refuses leaves no menu to act on its missing sizes
        ShoppingActivity missing = launch(ShoppingActivity.class, new Intent(app, ShoppingActivity.class).putExtra("product_id", 999L));
        // Product 999 is launched without a product_name extra and without waiting for rows; only
        // the error dialog is awaited.
        assertTrue(dialogTexts(), dialogTexts().contains("Товар не найден"));
        assertEquals(View.GONE, missing.findViewById(R.id.button_more).getVisibility());
    }
}
