/*
 * Tests the product card, ProductActivity, for three kinds of user: a guest who looks through
 * photos, adds a size after the sign-in prompt and goes on to buy, a client buying a product with
 * no sizes, and a seller who sets the product's status and opens the size editor. Cart totals and
 * product status are read back from the API with the stored token, so the assertions check what
 * the server holds and not only what the screen shows.
 */
package ru.dranenor.tk_sad;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the catalog screens open the card with. */
    private Intent card(long id, String name, boolean guest) {
        return new Intent(app, ProductActivity.class).putExtra("product_id", id)
                .putExtra("product_name", name).putExtra("is_guest", guest);
    }

    private ResponseCartTotal cart() throws Exception {
        // The package name is sent along with the token, as status does too.
        return api().getCartTotal(Helper.getToken(app), "ru.dranenor.tk_sad").execute().body();
    }

    private int status(long product) throws Exception {
        return api().getProduct(Helper.getToken(app), product, "ru.dranenor.tk_sad").execute().body().product.status;
    }

    /** Taps the size cell showing that value. */
    private static void tapSize(View root, String value) {
        // Walks the view tree depth first; the click goes to the parent of the matching TextView,
        // and every match is tapped and followed by settle.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(value)) {
            ((View) root.getParent()).performClick();
            settle();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tapSize(((ViewGroup) root).getChildAt(i), value);
        }
    }

    /** Colours of the dots the indicator draws, in order. */
    private static List<Integer> dots(View indicator) {
        List<Integer> colors = new ArrayList<>();
        // The Canvas subclass records the paint colour of each drawCircle call, so the list
        // follows drawing order; other drawing calls are ignored.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    @Test
    public void guestSeesCardAddsSizeAndBuys() throws Exception {
        ProductActivity activity = launch(ProductActivity.class, card(501, "Платье летнее", true));
        waitFor(() -> texts(activity).contains("A-501\n"));
        String shown = texts(activity);
        // Each value must appear as a whole line of the screen's text, hence the added newline.
        for (String s : new String[]{"1500 руб", "Новинка", "Лёгкое платье из хлопка.", "хлопок", "ID", "A-501", "Купить"})
            assertTrue(s + " in " + shown, shown.contains(s + "\n"));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // With two photos the first dot is drawn in colorPrimary; after moving to the second photo
        // only the second dot is.
        int current = ContextCompat.getColor(app, R.color.colorPrimary);
        View indicator = activity.findViewById(R.id.indicator);
        assertEquals(current, (int) dots(indicator).get(0));
        pager.setCurrentItem(1);
        List<Integer> dots = dots(indicator);
        assertEquals(2, dots.size());
        assertTrue(dots.get(0) != current && dots.get(1) == current);

        // the large view loads the full-size photo
        View large = activity.findViewById(R.id.large);
        ImageView image = ((View) large.getParent()).findViewById(R.id.image);
        // Clicking the large view must show the image view with a drawable not created from the
        // noimage resource.
        large.performClick();
        waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        assertNotEquals(R.drawable.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());

        // the first add of a guest asks to sign in; "continue" goes on with the add
        tapSize(activity.findViewById(R.id.grid_sizes), "44");
        // Tapping size 44 shows the sign-in prompt first; button_clean goes on with the add, and
        // the cart then holds one item for 1500.
        dialog().findViewById(R.id.button_clean).performClick();
        waitFor(() -> texts(activity).contains("Итого 1 шт. на 1500 руб"));
        assertEquals(1, cart().count);
        assertEquals(1500, cart().cost);
        // a size out of stock adds nothing
        tapSize(activity.findViewById(R.id.grid_sizes), "48");
        // Tapping size 48 leaves the cart count at 1.
        assertEquals(1, cart().count);

        // For a guest, block_action starts ShoppingActivity with the product id and is_guest set
        // to true.
        activity.findViewById(R.id.block_action).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(501, next.getLongExtra("product_id", 0));
        assertTrue(next.getBooleanExtra("is_guest", false));
    }

    @Test
    public void buyOfProductWithoutSizesAddsItDirectly() throws Exception {
        login("client@shop.test");
        ProductActivity activity = launch(ProductActivity.class, card(534, "Панама детская", false));
        waitFor(() -> texts(activity).contains("A-534\n"));
        // The size card is hidden, and block_action then adds the product straight to the cart,
        // one item for 300, without starting another activity.
        assertEquals(View.GONE, activity.findViewById(R.id.card_sizes).getVisibility());

        activity.findViewById(R.id.block_action).performClick();
        waitFor(() -> texts(activity).contains("Итого 1 шт. на 300 руб"));
        assertEquals(1, cart().count);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sellerSetsStatusAndEditsSizes() throws Exception {
        login("seller@shop.test");
        // the key check already ran when the app started, before this sign-in
        Helper.delOption(app, "app_create");
        ProductActivity activity = launch(ProductActivity.class, card(501, "Платье летнее", false));
        waitFor(() -> texts(activity).contains("A-501\n"));
        // Only the seller's card is expected to show the price-edit label.
        assertTrue(texts(activity).contains("Изменить цену\n"));
        View yes = activity.findViewById(R.id.button_yes), no = activity.findViewById(R.id.button_no);

        // No is expected to become selected, deselect yes and store status -5; yes then stores 1.
        // Each wait lasts until the button is selected, and only then is the status read from the
        // server.
        no.performClick();
        waitFor(() -> no.isSelected());
        assertFalse(yes.isSelected());
        assertEquals(-5, status(501));
        yes.performClick();
        waitFor(() -> yes.isSelected());
        assertEquals(1, status(501));

        // For a seller, block_action opens SizesActivity for the same product.
        activity.findViewById(R.id.block_action).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SizesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(501, next.getLongExtra("product_id", 0));
    }
}
