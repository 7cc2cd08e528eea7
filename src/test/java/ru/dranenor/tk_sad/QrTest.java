/*
 * Feeds scanner results into the home screen through onActivityResult. It then checks the result
 * dialog's image and text and the bonus recorded in the server cart. The first scan of the bonus
 * code credits 200. Scanning it again, or sending the bare value without the scanner's JSON, shows
 * the refusal image with only an "Ок" button, and the bonus stays at 200.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrTest extends AppTest {

    @Test
    public void scannedBonusCodeGivesBonusOnceOtherCodesAreRefused() throws Exception {
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        // The scan and the cart queries below need the device token, so the test waits until one
        // is stored.
        waitFor(() -> Helper.getToken(home) != null);

        scan(home, "{\"class\":1,\"val\":\"SAD-BONUS-200\"}");
        assertEquals(R.drawable.ic_bonus_true, image());
        assertTrue(dialogTexts(), dialogTexts().contains("Бонус начислен!\n+200 руб. к следующему заказу\nСпасибо"));
        assertEquals(200, api().getCartTotal(Helper.getToken(home), "ru.dranenor.tk_sad").execute().body().cupon.bonus);
        click(dialog().getWindow().getDecorView(), "Спасибо");
        assertFalse(dialog().isShowing());

        // the same text again, and the plain value that is not the scanner's JSON (sent as class 0)
        for (String code : new String[]{"{\"class\":1,\"val\":\"SAD-BONUS-200\"}", "SAD-BONUS-200"}) {
            scan(home, code);
            assertEquals(code, R.drawable.ic_bonus_false, image());
            assertTrue(dialogTexts(), dialogTexts().endsWith("\nОк\n"));
            assertFalse(dialogTexts().contains("руб."));
        }
        assertEquals(200, api().getCartTotal(Helper.getToken(home), "ru.dranenor.tk_sad").execute().body().cupon.bonus);
    }

    /** Hands the scanner's result to the screen and waits for the result dialog. */
    private static void scan(GlobalCatalogActivity activity, String text) {
        // Request code 1 and the "code" extra are what the screen handles as a scanner result. The
        // handler is called directly instead of running a scanner.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("code", text));
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.image) != null);
    }

    private static int image() {
        // Compares the resource id that Robolectric's shadow records for the drawable.
        return shadowOf(((ImageView) dialog().findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }
}
