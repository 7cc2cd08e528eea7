/*
 * Exercises the Helper preference store directly against the Robolectric application, with no
 * screen launched. The first test takes a session through sign-in, a second write of the same keys
 * that changes the stored type, and sign-out. The second covers cart totals, named options with
 * defaults, and the order-form draft, and checks that clearing the cart leaves the draft in place.
 */
package ru.dranenor.tk_sad;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HelperTest extends AppTest {

    @Test
    public void sessionKeptRetypedAndDropped() {
        Context c = RuntimeEnvironment.getApplication();
        // Before any writeAuth call the type reads -1, the same value it goes back to after
        // deleteAuth.
        assertEquals(-1, Helper.getType(c));

        Helper.writeAuth(c, "S1", "C1", 1, "seller@shop.test");
        Helper.writeAuthData(c, Collections.singleton("agent_superviser=1"));
        assertEquals("S1", Helper.getSuperKey(c));
        assertEquals("C1", Helper.getToken(c));
        assertEquals(1, Helper.getType(c));

        // the keys check returned the same keys: a logged-in client, same login
        Helper.writeTokens(c, "S1", "C1");
        // After writeTokens with the same two keys the type is expected to change from 1 to 0,
        // while the token and the login written by writeAuth stay as they were.
        assertEquals(0, Helper.getType(c));
        assertEquals("C1", Helper.getToken(c));
        assertEquals("seller@shop.test", Helper.getLogin(c));

        // deleteAuth is expected to clear all four stored values read below, including the set
        // stored by writeAuthData, and to put the type back to -1.
        Helper.deleteAuth(c);
        assertNull(Helper.getSuperKey(c));
        assertNull(Helper.getToken(c));
        assertNull(Helper.getLogin(c));
        assertNull(Helper.getAuthData(c));
        assertEquals(-1, Helper.getType(c));
    }

    @Test
    public void cartTotalsOptionsAndOrderDraft() {
        Context c = RuntimeEnvironment.getApplication();
        Helper.updateCartTotal(c, 3, 4500);
        assertEquals(3, Helper.getCartCount(c));
        assertEquals(4500, Helper.getCartCost(c));

        assertNull(Helper.getOption(c, "view_catalog"));
        // The three-argument getOption returns the given default while nothing is stored, and
        // returns it again once delOption has removed the key.
        assertEquals("1", Helper.getOption(c, "is_detail", "1"));
        Helper.setOption(c, "is_detail", "0");
        assertEquals("0", Helper.getOption(c, "is_detail", "1"));
        Helper.delOption(c, "is_detail");
        assertEquals("1", Helper.getOption(c, "is_detail", "1"));

        Helper.writeOrderField(c, "name", "Иван");
        Helper.writeOrderField(c, "org", "ООО Сад");
        // Writing null for a field is expected to remove it, so "org" is absent from the draft
        // compared at the end; the null "comment" in the map given to writeOrderData is left out
        // the same way.
        Helper.writeOrderField(c, "org", null);
        HashMap<String, String> form = new HashMap<>();
        form.put("phone", "9990000001");
        form.put("comment", null);
        Helper.writeOrderData(c, form);
        // the sender changes the map afterwards; the stored draft keeps the raw phone
        form.put("phone", "+7" + form.get("phone"));

        // an order sent: the totals go, the draft stays for the next order
        Helper.deleteCart(c);
        // deleteCart zeroes both totals, while getOrderData still returns the two fields that hold
        // values.
        assertEquals(0, Helper.getCartCount(c));
        assertEquals(0, Helper.getCartCost(c));
        HashMap<String, String> draft = new HashMap<>();
        draft.put("name", "Иван");
        draft.put("phone", "9990000001");
        assertEquals(draft, Helper.getOrderData(c));
    }
}
