/*
 * Exercises account actions reached from the left drawer: the guest password screen and its
 * sharing, an agent's invitation by phone, calling the shop, and logging out. Each test signs in
 * through the stub server's auth call or waits for a guest token, then launches a screen under
 * Robolectric and taps a drawer entry by id. It then reads the activities or chooser intents the
 * app started. showcase, started and shared wrap these steps: shared unwraps the send intent from
 * the chooser and returns the text being shared.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** Signed in, with the start-up key check of this process already done. */
    private static MainActivity showcase(String login) throws Exception {
        login(login);
        // Deleting this option before the launch sets up MainActivity as if this process had
        // already run its start-up step.
        Helper.delOption(RuntimeEnvironment.getApplication(), "app_create");
        return launch(MainActivity.class);
    }

    /**
     * The intent is polled through waitFor, so the test fails after 250 rounds of about 20 ms each
     * if nothing was started. The one-element array lets the lambda keep the intent it took,
     * because getNextStartedActivity removes it from Robolectric's queue.
     */
    private static Intent started() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The text shared through the chooser the app started. */
    private static String shared() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sellerSeesAndSharesGuestPassword() throws Exception {
        MainActivity main = showcase("seller@shop.test");
        drawer(main, 2);
        GuestPassActivity pass = follow(GuestPassActivity.class);
        // The test waits because the password arrives through a server call after the screen
        // opens.
        waitFor(() -> texts(pass).contains("Пароль: 7777"));
        assertTrue(texts(pass).contains("Логин: seller@shop.test"));

        drawer(main, 5);
        // Entry 5 shares text that ends with the same login and password lines the screen shows,
        // joined by a newline.
        assertTrue(shared().endsWith("Логин: seller@shop.test\nПароль: 7777"));
    }

    @Test
    public void agentInvitesByPhone() throws Exception {
        MainActivity main = showcase("agent@shop.test");
        drawer(main, 10);
        // Entry 10 opens a list dialog, and its second item is expected to open the dialog with
        // the phone field.
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        AlertDialog phone = (AlertDialog) dialog();
        ((EditText) phone.findViewById(R.id.input_phone)).setText("9161234567");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String text = shared();
        // The ten typed digits appear with a +7 prefix, and the invite code that follows is not
        // checked.
        assertTrue(text, text.contains("Ваш номер: +79161234567\nКод приглашения: "));
        assertFalse(text.contains("<br>"));
    }

    @Test
    public void callShopDialsPhoneFromKeyCheck() {
        // With no login stored, the app fetches a guest token first, and the drawer is only used
        // after it arrives.
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        waitFor(() -> Helper.getToken(home) != null);
        drawer(home, 23);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart drops the URI scheme, leaving only the number to dial.
        assertEquals("+79990001122", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void logoutDropsSessionAndCartThenGuestKeys() throws Exception {
        login("client@shop.test");
        String token = Helper.getToken(RuntimeEnvironment.getApplication());
        // The server cart gets one item before the screen opens, so the cart bar at total_block
        // becomes visible.
        api().addBuyProduct(token, 50101, "ru.dranenor.tk_sad").execute();
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        waitFor(() -> home.findViewById(R.id.total_block).getVisibility() == View.VISIBLE);

        // Entry 1 must clear the token and the stored cart count and cost, and also hide the cart
        // bar on the current screen.
        drawer(home, 1);
        assertNull(Helper.getToken(home));
        assertEquals(0, Helper.getCartCount(home));
        assertEquals(0, Helper.getCartCost(home));
        assertEquals(View.GONE, home.findViewById(R.id.total_block).getVisibility());

        // The logout then starts a fresh catalog screen, which obtains a new guest token of type
        // -1 that differs from the client token.
        GlobalCatalogActivity guest = follow(GlobalCatalogActivity.class);
        waitFor(() -> Helper.getToken(guest) != null);
        assertEquals(-1, Helper.getType(guest));
        assertNotEquals(token, Helper.getToken(guest));
    }
}
