/*
 * Checks a first launch of the home screen: it waits for a token and a super key to be stored
 * while the type stays -1, then accepts the privacy popup, whose button stays disabled until the
 * checkbox is ticked, and checks that "show_dialog_privacy" in the "data" preferences is stored as
 * false.
 */
package ru.dranenor.tk_sad;

import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void launchGetsGuestKeysAndAcceptsPrivacy() {
        GlobalCatalogActivity activity = launch(GlobalCatalogActivity.class);
        waitFor(() -> Helper.getToken(activity) != null);
        assertNotNull(Helper.getSuperKey(activity));
        assertEquals(-1, Helper.getType(activity));

        assertTrue(dialog().isShowing());
        Button accept = dialog().findViewById(R.id.btnAccept);
        assertFalse(accept.isEnabled());
        ((CheckBox) dialog().findViewById(R.id.acceptCheckbox)).setChecked(true);
        accept.performClick();
        assertFalse(dialog().isShowing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getBoolean("show_dialog_privacy", true));
    }
}
