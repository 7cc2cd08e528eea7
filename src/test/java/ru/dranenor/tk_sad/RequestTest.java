/*
 * Opens the question form from home drawer entry 14 as the signed-in client. It checks that the
 * form is prefilled from the profile, with the phone shown without the leading 7. It then walks
 * the form's checks for required fields and email format, and a successful send clears only the
 * message. Finally the server is taken down, and the same send must report the network timeout
 * message.
 */
package ru.dranenor.tk_sad;

import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestTest extends AppTest {

    @Test
    public void questionPrefilledCheckedAndSent() throws Exception {
        login("client@shop.test");
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        drawer(home, 14);
        RequestActivity request = follow(RequestActivity.class);
        EditText email = request.findViewById(R.id.email_input), name = request.findViewById(R.id.name_input),
                phone = request.findViewById(R.id.phone_input), text = request.findViewById(R.id.text_input);
        waitFor(() -> name.getText().toString().equals("Иван"));
        assertEquals("client@shop.test", email.getText().toString());
        assertEquals("9990000001", phone.getText().toString());

        text.setText("Когда придёт заказ?");
        email.setText("");
        request.findViewById(R.id.button).performClick();
        // Read at once without waiting, since these refusals come before any request is made.
        assertTrue(dialogTexts().contains("Заполните обязательные поля: Email, Имя, Сообщение"));

        email.setText("client-at-shop");
        request.findViewById(R.id.button).performClick();
        assertTrue(dialogTexts().contains("Введите корректный email"));

        email.setText("client@shop.test");
        request.findViewById(R.id.button).performClick();
        waitFor(() -> dialogTexts().contains("Спасибо за Ваш вопрос"));
        assertTrue(dialogTexts().contains("Мы ответим на него как можно скорее!"));
        assertEquals("", text.getText().toString());

        // a failed call while the device is online is reported
        dialog().dismiss();
        // The fields are filled again so validation passes and the request is actually attempted
        // against the downed server.
        name.setText("Иван");
        email.setText("client@shop.test");
        text.setText("Когда придёт заказ?");
        serverDown();
        request.findViewById(R.id.button).performClick();
        waitFor(() -> dialogTexts().contains("Превышено время ожидание сети."));
    }
}
