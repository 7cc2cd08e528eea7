/*
 * Robolectric tests of the vendor list, reached from the drawer entry at index 6 of a showcase. In
 * the first test a buyer picks a vendor, and the stored session switches to that vendor's type 2
 * token. In the second, a session with no vendors is asked to add one. Each test signs in directly
 * through api().auth, stores the reply with Helper.writeAuth and opens MainActivity via
 * showcase(). Both end by expecting the sign-in screen opened in vendor mode.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VendorsTest extends AppTest {

    /** A type 2 showcase with that session, the start-up key check of this process already done. */
    private static MainActivity showcase(ResponseAuth auth, String login) {
        // The reply's key, token and type become the app's stored session under the login given.
        Context app = RuntimeEnvironment.getApplication();
        Helper.writeAuth(app, auth.key, auth.token, auth.type, login);
        Helper.delOption(app, "app_create");
        return launch(MainActivity.class);
    }

    private static void assertAddVendorLogin() {
        // Consumes the next started intent. is_vendor defaults to false, so a missing extra fails
        // the check.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_vendor", false));
    }

    @Test
    public void buyerListsVendorsSwitchesToOneAndAddsAnother() throws Exception {
        // The buyer's list holds two vendors, and the one at position 1 is checked by name through
        // the adapter item.
        MainActivity main = showcase(api().auth("buyer@shop.test", "1234", null).execute().body(), "buyer@shop.test");
        drawer(main, 6);
        VendorsActivity vendors = follow(VendorsActivity.class);
        ListView list = vendors.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("Ателье «Южные ворота»", ((VendorEntity) list.getItemAtPosition(1)).name);

        // The buyer's token is read before the tap so that waitFor can detect when a different
        // token has been stored.
        String buyer = Helper.getToken(vendors);
        // The item click passes a null view, so the list's listener works from the position alone.
        list.performItemClick(null, 0, 0);
        waitFor(() -> !buyer.equals(Helper.getToken(vendors)));
        // After the switch the stored session is of type 2 and its login is the name of the vendor
        // at position 0.
        assertEquals(2, Helper.getType(vendors));
        assertEquals("Фабрика «Лён»", Helper.getLogin(vendors));
        // the new token opens that vendor's showcase: dresses of vendor 7 only
        ResponseProducts dresses = api().getProducts(Helper.getToken(vendors), 11, "ru.dranenor.tk_sad").execute().body();
        assertEquals(3, dresses.list.size());

        // Robolectric's clickMenuItem triggers the options item as if it were picked from the
        // menu.
        shadowOf(vendors).clickMenuItem(R.id.action_add_vendor);
        assertAddVendorLogin();
    }

    @Test
    public void showcaseGuestWithNoVendorsIsAskedToAddOne() throws Exception {
        // signed in with the seller's guest password: a type 2 session with no vendors
        MainActivity main = showcase(api().auth("seller@shop.test", "7777", null).execute().body(), "seller@shop.test");
        drawer(main, 6);
        // The prompt is awaited by its text, because the empty vendor list arrives after a server
        // reply.
        waitFor(() -> dialogTexts().contains("Нет поставщиков, добавить?"));
        // The "Да" button is found by its text in the dialog's window, and clicking it opens the
        // vendor sign-in.
        click(dialog().getWindow().getDecorView(), "Да");
        assertAddVendorLogin();
    }
}
