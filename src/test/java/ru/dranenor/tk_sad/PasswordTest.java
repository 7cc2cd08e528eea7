/*
 * Tests PasswordActivity. When reached from the login screen's button, a known email gets a dialog
 * saying the letter was sent, and its OK leads to the home screen; a malformed or unknown email
 * gets an error dialog, and no screen is started.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PasswordTest extends AppTest {

    /**
     * send fills the email field, taps send and settles; results appear in dialogs that callers
     * wait for.
     */
    private static void send(PasswordActivity pass, String email) {
        ((EditText) pass.findViewById(R.id.email_input)).setText(email);
        pass.findViewById(R.id.button_send).performClick();
        settle();
    }

    @Test
    public void knownEmailGetsTheLetterAndGoesHome() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.button_pass).performClick();
        PasswordActivity pass = follow(PasswordActivity.class);
        send(pass, "client@shop.test");
        waitFor(() -> dialogTexts().contains("Письмо для смены пароля отправлено на Email"));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(GlobalCatalogActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void malformedOrUnknownEmailIsRefused() {
        PasswordActivity pass = launch(PasswordActivity.class);
        send(pass, "client@");
        waitFor(() -> dialogTexts().contains("Введите корректный email"));
        dialog().dismiss();

        send(pass, "nobody@shop.test");
        waitFor(() -> dialogTexts().contains("Пользователь с таким email не найден"));
        dialog().dismiss();
        // next() being null shows that neither refusal started an activity.
        assertNull(next());
    }
}
