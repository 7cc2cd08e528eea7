/*
 * Robolectric test of SizesActivity, the seller's size picker for product 501. It toggles size
 * buttons in the grid, then shrinks the grid so the buttons are bound again with most of them out
 * of sight. It then saves, and finally checks the sizes the server now reports as available and
 * the intent that returns to the product card.
 */
package ru.dranenor.tk_sad;

import android.app.Application;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SizesTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the sizes editor as the seller's product card does. */
    private SizesActivity open() throws Exception {
        login("seller@shop.test");
        // the key check already ran when the app started, before this sign-in
        Helper.delOption(app, "app_create");
        SizesActivity activity = launch(SizesActivity.class, new Intent(app, SizesActivity.class)
                .putExtra("product_id", 501L).putExtra("product_name", "Платье летнее"));
        // Waits for at least one size button to be attached to the GridView; toggle() searches
        // only attached children.
        waitFor(() -> ((GridView) activity.findViewById(R.id.list)).getChildCount() > 0);
        return activity;
    }

    /**
     * Clicks the MyButton with that text and asserts that isMySelect flipped, so a click that
     * leaves the selection unchanged fails at once. A size whose button is not attached fails the
     * test.
     */
    private static void toggle(SizesActivity activity, String size) {
        GridView grid = activity.findViewById(R.id.list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            MyButton button = (MyButton) grid.getChildAt(i);
            if (button.getText().toString().equals(size)) {
                boolean was = button.isMySelect();
                button.performClick();
                assertEquals(!was, button.isMySelect());
                return;
            }
        }
        fail("no size " + size);
    }

    @Test
    public void sellerChoosesSizesAndSaves() throws Exception {
        SizesActivity activity = open();
        // The save button is enabled as soon as the sizes are loaded.
        assertTrue(activity.findViewById(R.id.button).isEnabled());

        toggle(activity, "42");
        toggle(activity, "48");
        toggle(activity, "50");
        // the rows are bound again and only the first stays in sight
        GridView grid = activity.findViewById(R.id.list);
        // The grid's height is set to one button's height before it is rebound.
        grid.setLayoutParams(new LinearLayout.LayoutParams(grid.getWidth(), grid.getChildAt(0).getHeight()));
        ((ArrayAdapter<?>) grid.getAdapter()).notifyDataSetChanged();
        settle();
        // Fewer than nine attached children means some buttons are not bound at all. The saved
        // list below therefore also covers choices whose buttons are out of sight.
        assertTrue(grid.getChildCount() < 9);
        click(activity.findViewById(R.id.button), "Сохранить");
        // Waits for the dialog to close before reading the saved sizes from the server.
        waitFor(() -> !dialog().isShowing());

        assertEquals("[44, 46, 48, 50]", api().getSizes(Helper.getToken(app), 501).execute().body().aviable.toString());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), back.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set, whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(501, back.getLongExtra("product_id", 0));
        assertEquals("Платье летнее", back.getStringExtra("product_name"));
    }
}
