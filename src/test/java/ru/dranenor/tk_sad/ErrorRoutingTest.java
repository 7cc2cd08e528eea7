package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErrorRoutingTest extends AppTest {

    /** Stores a session the server no longer knows; the start-up key check of this process already ran. */
    private static void staleSession(int type) {
        Context app = RuntimeEnvironment.getApplication();
        // A key and token the seeded server never issued, so its calls are refused.
        Helper.writeAuth(app, "S-stale", "C-stale", type, "client@shop.test");
        // Without this, launching would run the start-up check over the stale session.
        Helper.delOption(app, "app_create");
    }

    private static void assertOpened(Class<? extends Activity> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    @Test
    public void droppedSessionIsDeletedAndLoginOpened() {
        // httpResFalseRedirect: my orders with a stale token
        staleSession(0);
        MyOrdersActivity orders = launch(MyOrdersActivity.class);
        // The screen closes itself once the refusal is handled.
        waitFor(orders::isFinishing);
        assertOpened(LoginActivity.class);
        assertNull(Helper.getToken(orders));

        // httpResFalse: the vendors shortcut with a stale key
        staleSession(2);
        MainActivity main = launch(MainActivity.class);
        drawer(main, 6);
        waitFor(main::isFinishing);
        assertOpened(LoginActivity.class);
        // In this case the super key is the value checked as deleted.
        assertNull(Helper.getSuperKey(main));
    }

    @Test
    public void otherRefusalShowsServerMessage() throws Exception {
        // httpResFalse: an invite with no phone is refused; the agent stays signed in on the screen
        login("agent@shop.test");
        Helper.delOption(RuntimeEnvironment.getApplication(), "app_create");
        MainActivity main = launch(MainActivity.class);
        drawer(main, 10);
        // First item of the invite list, with the phone then left empty.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        AlertDialog phone = (AlertDialog) dialog();
        ((EditText) phone.findViewById(R.id.input_phone)).setText("");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogTexts().contains("Введите номер телефона полностью"));
        assertTrue(dialogTexts().contains("Ошибка"));
        assertFalse(main.isFinishing());
        // The agent keeps type 3 and the screen after the refusal.
        assertEquals(3, Helper.getType(main));

        // httpResFalseRedirect: a product the shop no longer has; OK leaves for home
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("product_id", 999L).putExtra("is_guest", true);
        ProductActivity product = launch(ProductActivity.class, intent);
        waitFor(() -> dialogTexts().contains("Товар не найден"));
        // The screen stays open until the dialog is confirmed.
        assertFalse(product.isFinishing());
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertOpened(GlobalCatalogActivity.class);
        assertTrue(product.isFinishing());
    }
}
