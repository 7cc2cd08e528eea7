/*
 * Exercises the profile screen end to end against the test server. Each test signs in as the
 * seeded client, opens the screen from the home drawer, and waits for the name "Иван" before
 * acting. Field edits go through the per-button dialog filled by edit. Results are checked on
 * screen, in toasts or the dialog's error line, and against the user record or a fresh auth call
 * read back through api(). The refusal test asserts afterwards that the seeded name, phone
 * "79990000001" and password "1234" are unchanged.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.ok.android.sdk.Odnoklassniki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Drawer entry 13 is the one followed to ProfileActivity. Waiting for "Иван" means the user's
     * data is on screen before a test reads or clicks anything.
     */
    private static ProfileActivity openProfile() throws Exception {
        login("client@shop.test");
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        drawer(home, 13);
        ProfileActivity profile = follow(ProfileActivity.class);
        waitFor(() -> texts(profile).contains("Иван"));
        return profile;
    }

    /** Opens the edit dialog of the button, types the values into its fields and saves. */
    private static Dialog edit(ProfileActivity profile, int button, String... values) {
        profile.findViewById(button).performClick();
        Dialog d = dialog();
        // Values fill the fields in this order, so a single value fills only input. The password
        // dialog takes the old password, the new one and its repeat; more than three values would
        // run past the end of ids.
        int[] ids = {R.id.input, R.id.input2, R.id.input3};
        for (int i = 0; i < values.length; i++) ((EditText) d.findViewById(ids[i])).setText(values[i]);
        d.findViewById(R.id.button_save).performClick();
        settle();
        // The dialog is returned even after save so callers can read its error line when
        // validation refused the input.
        return d;
    }

    private static UserEntity user(Activity activity) throws Exception {
        // Reads the record from the server with the stored super key, so assertions see what was
        // saved rather than what the screen shows.
        return api().getUser(Helper.getSuperKey(activity)).execute().body().user;
    }

    @Test
    public void profileShowsAndSavesNamePhonePassword() throws Exception {
        ProfileActivity profile = openProfile();
        assertTrue(texts(profile).contains("client@shop.test"));
        assertTrue(texts(profile).contains("+79990000001"));

        edit(profile, R.id.change_name, "Иоанн");
        waitFor(() -> "Имя измененно".equals(ShadowToast.getTextOfLatestToast()));
        // The phone is typed as ten local digits. The assertions below expect "+79161234567" on
        // screen and "79161234567" in the stored record.
        edit(profile, R.id.change_phone, "9161234567");
        waitFor(() -> "Телефон изменен".equals(ShadowToast.getTextOfLatestToast()));
        List<String> urls = urls();
        edit(profile, R.id.change_pass, "1234", "abcd", "abcd");
        waitFor(() -> "Пароль изменен".equals(ShadowToast.getTextOfLatestToast()));
        // the passwords travel in the request body, not in a logged URL
        assertTrue(urls.toString(), urls.toString().contains("/abpro/user/change_pass?key="));
        assertFalse(urls.toString(), urls.toString().contains("pass="));

        assertTrue(texts(profile).contains("Иоанн"));
        assertTrue(texts(profile).contains("+79161234567"));
        assertEquals("Иоанн", user(profile).name);
        assertEquals("79161234567", user(profile).phone);
        // After the change only the new password "abcd" signs in.
        assertTrue(api().auth("client@shop.test", "abcd", null).execute().body().status);
    }

    @Test
    public void invalidChangesAreRefusedInTheDialog() throws Exception {
        ProfileActivity profile = openProfile();
        // Each row holds the button, the values typed into its dialog and the expected error text.
        // The last row uses matching, long enough new passwords, so only the wrong old password
        // "0000" is at fault.
        Object[][] cases = {
                {R.id.change_name, new String[]{""}, "Имя не может быть пустым"},
                {R.id.change_phone, new String[]{"12345"}, "Введите корректный номер телефона"},
                {R.id.change_pass, new String[]{"1234", "abcd", "abce"}, "Введенные пароли не совпадают"},
                {R.id.change_pass, new String[]{"1234", "ab", "ab"}, "Пароль должен быть не меньше 4 символов"},
                {R.id.change_pass, new String[]{"0000", "abcd", "abcd"}, "Неверный старый пароль"}};
        for (Object[] c : cases) {
            Dialog d = edit(profile, (Integer) c[0], (String[]) c[1]);
            TextView error = d.findViewById(R.id.error_input);
            // The error is waited for rather than read at once, because a case such as the wrong
            // old password can only be decided after the save request.
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(c[2], error.getText().toString());
            // Dismissing the refused dialog lets the next case open its own.
            d.dismiss();
        }
        // None of the refused edits changed the server: the name, the phone and the original
        // password "1234" still hold.
        assertEquals("Иван", user(profile).name);
        assertEquals("79990000001", user(profile).phone);
        assertTrue(api().auth("client@shop.test", "1234", null).execute().body().status);
    }

    @Test
    public void vkButtonStartsVkSignInWithServerAppId() throws Exception {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.vk_oauth).performClick();
        Intent[] vk = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds, since a lambda captures
        // only effectively final locals. getNextStartedActivity hands an intent out once, so it is
        // stored here rather than fetched again.
        waitFor(() -> (vk[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.vk.sdk.VKServiceActivity", vk[0].getComponent().getClassName());
        assertEquals("Authorization", vk[0].getStringExtra("arg1"));
        assertTrue(vk[0].getStringArrayListExtra("arg2").contains("wall"));
        // where the VK SDK keeps the app id it was initialised with
        assertEquals(5123456, PreferenceManager.getDefaultSharedPreferences(profile).getInt("VK_SDK_APP_ID_PLEASE_DONT_TOUCH", 0));
        // The button stays disabled while the VK sign-in is pending.
        assertFalse(profile.findViewById(R.id.vk_oauth).isEnabled());

        // the user backs out of the VK sign-in: the wait closes and nothing is connected
        Dialog wait = dialog();
        // Delivers a cancelled result for the VK intent to the profile screen, as if the user
        // backed out.
        shadowOf(profile).receiveResult(vk[0], Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(wait.isShowing());
        assertFalse(user(profile).oauth_vk);
        assertTrue(profile.findViewById(R.id.vk_oauth).isEnabled());
    }

    @Test
    public void okButtonReachesOkSignInWhichNeverGrants() throws Exception {
        ProfileActivity profile = openProfile();
        // Any existing SDK instance is remembered so the wait below passes only once the click has
        // created a new one.
        Odnoklassniki before = Odnoklassniki.hasInstance() ? Odnoklassniki.getInstance() : null;
        Button ok = profile.findViewById(R.id.ok_oauth);
        ok.performClick();
        waitFor(() -> Odnoklassniki.hasInstance() && Odnoklassniki.getInstance() != before);
        settle();
        // No activity is started, the button stays disabled with its connect label, and the user
        // is not linked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ok.isEnabled());
        assertEquals("Подключить выгрузку", ok.getText().toString());
        assertFalse(user(profile).oauth_ok);
    }
}
