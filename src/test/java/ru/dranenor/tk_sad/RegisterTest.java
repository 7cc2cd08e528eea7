/*
 * Checks the registration form end to end. One test reaches it from the login screen, registers a
 * new user, and confirms through the API that the account signs in with the saved name and
 * normalised phone. The other submits a series of invalid forms on one screen and expects each
 * refusal message. send fills five fields in a fixed order and then clicks submit, so every call
 * must pass at least five values.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    private static void send(RegisterActivity reg, String... values) {
        int[] ids = {R.id.email_input, R.id.name_input, R.id.phone_input, R.id.password_input, R.id.password_repeat_input};
        // Values after the fifth are ignored, which lets each case row carry its expected message
        // as a sixth item.
        for (int i = 0; i < ids.length; i++) ((EditText) reg.findViewById(ids[i])).setText(values[i]);
        reg.findViewById(R.id.button).performClick();
        settle();
    }

    @Test
    public void registerFromLoginThenSignIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.button_reg).performClick();
        RegisterActivity reg = follow(RegisterActivity.class);
        send(reg, "maria@shop.test", "Мария", "9161234567", "secret", "secret");
        waitFor(() -> dialogTexts().contains("Теперь Вы можете авторизироваться!"));
        // A successful registration clears the form.
        assertEquals("", ((EditText) reg.findViewById(R.id.email_input)).getText().toString());

        click(dialog().getWindow().getDecorView(), "Авторизоваться");
        // The next started activity is the login screen opened by the dialog's "Авторизоваться"
        // button.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        ResponseAuth auth = api().auth("maria@shop.test", "secret", null).execute().body();
        assertTrue(auth.status);
        UserEntity user = api().getUser(auth.key).execute().body().user;
        assertEquals("Мария", user.name);
        // The phone entered as ten digits is stored with the leading 7.
        assertEquals("79161234567", user.phone);
    }

    @Test
    public void eachInvalidFormIsRefusedWithItsMessage() throws Exception {
        RegisterActivity reg = launch(RegisterActivity.class);
        // Each row holds email, name, phone, password, repeat and the expected message. The phone
        // may be left empty because the required-fields message lists only email, name and
        // password.
        String[][] cases = {
                {"", "Мария", "", "secret", "secret", "Заполните обязательные поля: Email, Имя, Пароль"},
                {"maria@", "Мария", "", "secret", "secret", "Введите корректный email"},
                {"maria@shop.test", "Мария", "12345", "secret", "secret", "Введите корректный номер телефона"},
                {"maria@shop.test", "Мария", "", "abc", "abc", "Пароль должен быть не меньше 4 символов"},
                {"maria@shop.test", "Мария", "", "secret", "secreT", "Введеные пароли не совпадают"},
                {"client@shop.test", "Мария", "", "secret", "secret", "Пользователь с таким email уже зарегистрирован"}};
        for (String[] c : cases) {
            send(reg, c);
            waitFor(() -> dialogTexts().contains(c[5]));
            dialog().dismiss();
        }
        // No refused form created or changed an account: maria cannot sign in, and the seeded
        // client's password is not "secret".
        assertFalse(api().auth("maria@shop.test", "secret", null).execute().body().status);
        assertFalse(api().auth("client@shop.test", "secret", null).execute().body().status);
    }
}
