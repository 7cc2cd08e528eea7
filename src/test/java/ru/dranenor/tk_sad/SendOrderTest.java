/*
 * Tests the order form against the test server. The cases are prefill from the last order the
 * server kept, step-by-step validation that names the first missing or bad field, a local draft
 * that refills a reopened form, and sending for individual and legal clients. Carts are built
 * through the API with add. open launches the form and waits for the total line, so each test
 * works on a form whose server data has arrived. tap clicks and then calls settle and answered,
 * and expect clears toasts before tapping send so only the form's own answer is compared.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendOrderTest extends AppTest {

    /**
     * Robolectric's application context, used both for Helper's stored values and for the
     * started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void add(long size) throws Exception {
        // Adds the size id to the cart stored under the device token; a refused add fails the test
        // here rather than later.
        assertTrue(api().addBuyProduct(Helper.getToken(app), size, "ru.dranenor.tk_sad").execute().body().status);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static boolean checked(Activity activity, int id) {
        // Checkable covers both the delivery boxes and the pay-type choices the tests read.
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
        answered();
    }

    /** Waits until the "Загрузка..." dialog is gone. */
    /** Opens the form as the cart bar does, once the server's data is in. */
    private static SendOrderActivity open() {
        SendOrderActivity activity = launch(SendOrderActivity.class);
        waitFor(() -> texts(activity).contains("Итоговая стоимость: "));
        return activity;
    }

    /** Taps "send" and checks the form's answer. */
    private static void expect(Activity activity, String message) {
        // Reset first so a toast left from an earlier step cannot satisfy the check; if the tap
        // shows no toast, the latest toast is null and the assertion fails.
        ShadowToast.reset();
        tap(activity, R.id.send_order);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formIsPrefilledFromTheLastOrderSentAndListed() throws Exception {
        login("client@shop.test");
        // an earlier order from another device: the server keeps its form
        add(50102);
        HashMap<String, String> last = new HashMap<>();
        // Flat name/value pairs for createOrder. The assertions below expect delivery_type 1 with
        // an index to show as mail delivery, and pay_type 4 to select pay_type_4.
        String[] form = {"name", "Иван", "phone", "+79991234567", "email", "client@shop.test", "address", "Москва",
                "delivery_type", "1", "user_type", "0", "pay_type", "4", "user_family", "Иванов",
                "user_otch", "Иванович", "index", "101000"};
        for (int i = 0; i < form.length; i += 2) last.put(form[i], form[i + 1]);
        assertTrue(api().createOrder(Helper.getSuperKey(app), last).execute().body().status);
        add(52101);
        // Sets the locally stored cart figures so the form's total line reads 1700 руб.
        Helper.updateCartTotal(app, 1, 1700);

        SendOrderActivity activity = open();
        assertTrue(texts(activity).contains("Итоговая стоимость: 1700 руб"));
        assertEquals("Иван", text(activity, R.id.input_name));
        // The stored "+79991234567" is shown as its ten local digits.
        assertEquals("9991234567", text(activity, R.id.input_phone));
        assertTrue(checked(activity, R.id.delivery_select_mail));
        assertEquals("101000", text(activity, R.id.mail_individual_index));
        assertTrue(checked(activity, R.id.pay_type_4));

        tap(activity, R.id.send_order);
        Intent success = shadowOf(app).getNextStartedActivity();
        assertEquals(SuccessOrderActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // After sending, both the local and the server cart counts are zero. The success screen's
        // title carries the id of the first order in the user's list.
        assertEquals(0, Helper.getCartCount(app));
        assertEquals(0, api().getCartTotal(Helper.getToken(app), "ru.dranenor.tk_sad").execute().body().count);
        long order = api().getMyOrders(Helper.getToken(app)).execute().body().list.get(0).id;
        assertEquals("Заказ №" + order, launch(SuccessOrderActivity.class, success).getSupportActionBar().getTitle());
    }

    @Test
    public void formIsValidatedStepByStep() throws Exception {
        login("client@shop.test");
        SendOrderActivity activity = open();
        TextView counter = activity.findViewById(R.id.counter_comment);
        // The comment counter must use the very same Typeface object as the address counter.
        assertSame(((TextView) activity.findViewById(R.id.counter_address)).getTypeface(), counter.getTypeface());

        // Each expect reveals the next rule in order: name, phone (nine digits refused, ten
        // accepted), email, address and delivery type. After transport is chosen the rules are
        // family name, passport, company and then payment.
        expect(activity, "Введите имя получателя");
        set(activity, R.id.input_name, "Пётр");
        expect(activity, "Введите корректный номер телефона");
        set(activity, R.id.input_phone, "999123456");
        expect(activity, "Введите корректный номер телефона");
        set(activity, R.id.input_phone, "9991234567");
        set(activity, R.id.input_email, "petr");
        expect(activity, "Введите корректный email");
        set(activity, R.id.input_email, "petr@shop.test");
        expect(activity, "Заполните адрес доставки");
        set(activity, R.id.input_address, "Казань");
        expect(activity, "Выберите способ доставки");

        tap(activity, R.id.delivery_select_transport);
        expect(activity, "Введите фамилию");
        set(activity, R.id.transport_individual_family, "Петров");
        set(activity, R.id.transport_individual_otche, "Петрович");
        expect(activity, "Введите серию и номер паспорта");
        set(activity, R.id.transport_individual_serial, "1234567890");
        expect(activity, "Выберите транспортную компанию");
        // The transport company is chosen by clicking the list item with that label.
        click(activity.findViewById(R.id.transport_individual_list), "ПЭК");
        expect(activity, "Выберите способ оплаты");

        // a legal client by mail
        tap(activity, R.id.select_type_legal);
        tap(activity, R.id.delivery_select_mail);
        set(activity, R.id.mail_legal_org, "ООО Сад");
        set(activity, R.id.mail_legal_face, "Пётр");
        set(activity, R.id.mail_legal_inn, "12345678901");
        // An 11-digit INN is refused and a 12-digit one passes, after which the 5-digit index
        // 42000 becomes the next refusal.
        expect(activity, "Введите корректный ИНН");
        set(activity, R.id.mail_legal_inn, "123456789012");
        set(activity, R.id.mail_legal_index, "42000");
        expect(activity, "Введите корректный индекс");
    }

    @Test
    public void draftKeepsTheLocalPhoneAndRefillsTheReopenedForm() throws Exception {
        login("client@shop.test");
        SendOrderActivity activity = open();
        set(activity, R.id.input_name, "Пётр");
        set(activity, R.id.input_phone, "9991234567");
        set(activity, R.id.input_email, "petr@shop.test");
        set(activity, R.id.input_address, "Казань");
        tap(activity, R.id.delivery_select_mail);
        set(activity, R.id.mail_individual_family, "Петров");
        set(activity, R.id.mail_individual_otche, "Петрович");
        set(activity, R.id.mail_individual_index, "420000");
        tap(activity, R.id.pay_type_1);

        // the cart is empty, so the server refuses; the draft still holds the 10 local digits
        tap(activity, R.id.send_order);
        assertTrue(dialogTexts(), dialogTexts().contains("Корзина пуста"));
        // The draft saved when sending keeps the phone as typed, without the country code.
        assertEquals("9991234567", Helper.getOrderData(app).get("phone"));

        // A newly launched form is refilled from the draft, including the delivery and payment
        // choices.
        SendOrderActivity again = open();
        assertEquals("Пётр", text(again, R.id.input_name));
        assertEquals("9991234567", text(again, R.id.input_phone));
        assertTrue(checked(again, R.id.delivery_select_mail));
        assertEquals("Петров", text(again, R.id.mail_individual_family));
        assertEquals("420000", text(again, R.id.mail_individual_index));
        assertTrue(checked(again, R.id.pay_type_1));
    }

    @Test
    public void courierFeeStaysOnReopenLegalMailOrganisationIsSentAndErrorsShown() throws Exception {
        login("client@shop.test");
        add(50102);
        SendOrderActivity activity = open();
        set(activity, R.id.input_name, "Пётр");
        set(activity, R.id.input_phone, "9991234567");
        set(activity, R.id.input_email, "petr@shop.test");
        set(activity, R.id.input_address, "Казань");
        tap(activity, R.id.delivery_select_courier);
        tap(activity, R.id.pay_type_1);
        tap(activity, R.id.send_order);
        // A finishing form means the send succeeded.
        assertTrue(activity.isFinishing());

        // the courier box comes back checked from the draft, and its fee stays in the total
        add(52101);
        SendOrderActivity again = open();
        assertTrue(checked(again, R.id.delivery_select_courier));
        // The expected total includes the courier fee because the courier box is restored checked.
        assertTrue(texts(again), texts(again).contains("Итоговая стоимость: 2150 руб"));

        // a legal client by mail: the organisation of the mail form is sent
        tap(again, R.id.select_type_legal);
        tap(again, R.id.delivery_select_mail);
        set(again, R.id.mail_legal_org, "ООО Сад");
        set(again, R.id.mail_legal_face, "Пётр");
        set(again, R.id.mail_legal_inn, "123456789012");
        set(again, R.id.mail_legal_index, "420000");
        tap(again, R.id.pay_type_5);
        tap(again, R.id.send_order);
        assertTrue(again.isFinishing());
        // getInfoOrder returns the last order's form, whose org_name must be the organisation
        // typed in the mail form.
        assertEquals("ООО Сад", api().getInfoOrder(Helper.getSuperKey(app), "ru.dranenor.tk_sad").execute().body().info.get("org_name"));

        // an HTTP error is reported
        add(50102);
        SendOrderActivity third = open();
        // The error is served only after open has seen the total, so only the send request fails.
        serve(null);
        tap(third, R.id.send_order);
        assertTrue(dialogTexts(), dialogTexts().contains("Превышено время ожидание сети."));
        // The form stays open after a failed send.
        assertFalse(third.isFinishing());
    }
}
