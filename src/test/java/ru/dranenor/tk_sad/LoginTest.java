/*
 * Exercises LoginActivity: a client signing in from the drawer and being sent home, blank and
 * refused passwords, an agent sign-in that opens MainActivity, a failed call reported as a network
 * timeout, and the vendor mode that replaces the current buyer's session. enter fills both fields,
 * taps the auth button and settles before any check.
 */
package ru.dranenor.tk_sad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    private static void enter(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_input)).setText(name);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.button_auth).performClick();
        // Settling lets queued main-thread work run, but callers still wait for the dialog or for
        // the screen to finish.
        settle();
    }

    @Test
    public void clientLogsInFromDrawerAndGoesHome() throws Exception {
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        waitFor(() -> Helper.getToken(home) != null);
        // The drawer item at this index is expected to open LoginActivity.
        drawer(home, 11);
        LoginActivity login = follow(LoginActivity.class);
        // The request list is taken before signing in; the checks at the end search its contents
        // for the auth request.
        List<String> urls = urls();
        enter(login, "client@shop.test", "1234");
        waitFor(login::isFinishing);
        Intent intent = next();
        assertEquals(GlobalCatalogActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("login", false));
        // A client sign-in stores type 0 and the entered login, and the user record the server
        // returns for the new super key is then checked by name.
        assertEquals(0, Helper.getType(login));
        assertEquals("client@shop.test", Helper.getLogin(login));
        assertEquals("Иван", api().getUser(Helper.getSuperKey(login)).execute().body().user.name);
        // the password travels in the request body, not in a logged URL
        assertTrue(urls.toString(), urls.toString().contains("/abpro/auth?login=client@shop.test"));
        assertFalse(urls.toString(), urls.toString().contains("password"));
    }

    @Test
    public void refusedOrBlankPairStaysOtherTypesOpenShowcase() {
        LoginActivity login = launch(LoginActivity.class);
        // A password of two spaces is refused before any dialog is shown, so dialog() stays null.
        enter(login, "client@shop.test", "  ");
        assertNull(dialog());

        enter(login, "client@shop.test", "4321");
        // A wrong password ends in a dialog that is not the progress dialog; the screen stays open
        // and the type stays -1.
        waitFor(() -> !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals(-1, Helper.getType(login));

        // The agent account leads to MainActivity with type 3 and auth data that contains
        // agent_superviser=1.
        enter(login, "agent@shop.test", "1234");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(3, Helper.getType(login));
        assertTrue(Helper.getAuthData(login).contains("agent_superviser=1"));

        // a failed call while the device is online is reported too
        LoginActivity offline = launch(LoginActivity.class);
        // After serverDown the call fails; the expected dialog text is the network-timeout
        // message, and the screen stays open.
        serverDown();
        enter(offline, "client@shop.test", "1234");
        waitFor(() -> dialogTexts().contains("Превышено время ожидание сети."));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void addVendorModeSignsInTheVendorAccount() throws Exception {
        // A buyer session is set up first so that the vendor sign-in can be shown to replace its
        // token.
        login("buyer@shop.test");
        String buyer = Helper.getToken(RuntimeEnvironment.getApplication());
        LoginActivity login = launch(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_vendor", true));
        // its own title and button text
        assertNotEquals(texts(launch(LoginActivity.class)), texts(login));

        // Signing in as the seller in vendor mode opens MainActivity, stores type 1 and the
        // seller's login, and stores a token other than the buyer's.
        enter(login, "seller@shop.test", "1234");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(1, Helper.getType(login));
        assertEquals("seller@shop.test", Helper.getLogin(login));
        assertNotEquals(buyer, Helper.getToken(login));
    }
}
