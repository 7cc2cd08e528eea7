/*
 * Checks the ids and headers of the left drawer for each user type. entries flattens the drawer
 * list into one string: type 1 items become bracketed titles, the item with id 3 becomes its title
 * and subtitle, and any other item becomes its id. PAGES is the tail of ids shared by the guest
 * and client menus. main logs in only when the stored login differs, so a repeated user keeps the
 * same session.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class DrawerTest extends AppTest {

    /**
     * The guest and client shop menus both end with these ids.
     */
    private static final String PAGES = "14 25 15 16 17 18 19 20 21 27";

    @Test
    public void shopMenuForGuestAndClient() throws Exception {
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        waitFor(() -> Helper.getToken(home) != null);
        // A guest has type -1.
        assertEquals(-1, Helper.getType(home));
        assertEquals("24 23 11 12 " + PAGES, entries(home));
        // the catalog's own root offers the way home instead of itself
        assertEquals("22 23 11 12 " + PAGES, entries(launch(CatCatalogActivity.class)));

        login("client@shop.test");
        // A client sees 13 4 26 in place of 11 12, plus entry 1 at the end.
        assertEquals("24 23 13 4 26 " + PAGES + " 1", entries(launch(GlobalCatalogActivity.class)));
    }

    @Test
    public void sectionedMenuForTypes1To4() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The option is deleted once here, before MainActivity is launched for any of the users.
        Helper.delOption(app, "app_create");
        assertEquals("[Доступ] 2 5 [Учетная запись] 1", entries(main("seller@shop.test")));

        login("buyer@shop.test");
        // The server gets two items of the same size, and the stored totals are seeded to 2 items
        // and 4600. The cart entry shows these as its title and subtitle.
        for (int i = 0; i < 2; i++) api().addBuyProduct(Helper.getToken(app), 50201, "ru.dranenor.tk_sad").execute();
        Helper.updateCartTotal(app, 2, 4600);
        assertEquals("[Доступ] 7 6 [Покупки] 3:2/4600 руб [Учетная запись] 1", entries(main("buyer@shop.test")));
        // as a guest of a vendor's showcase the cart keeps the guest mode
        drawer(launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("is_guest", true)), 3);
        // The cart opened through entry 3 in guest mode shows only entry 6 under its header and
        // has no account section.
        assertEquals("[Доступ] 6 [Покупки] 3:2/4600 руб", entries(follow(CartActivity.class)));

        // An agent's access section holds only entry 10, while staff get the account section
        // alone.
        assertEquals("[Доступ] 10 [Учетная запись] 1", entries(main("agent@shop.test")));
        assertEquals("[Учетная запись] 1", entries(main("staff@shop.test")));
    }

    private static MainActivity main(String user) throws Exception {
        // The check compares against the login stored by the last sign-in.
        if (!user.equals(Helper.getLogin(RuntimeEnvironment.getApplication()))) login(user);
        return launch(MainActivity.class);
    }

    /** The drawer's entries: ids, [headers], and the cart row's texts. */
    private static String entries(Activity activity) {
        ListView list = activity.findViewById(R.id.fragment_left_drawer).findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            MyListItem item = (MyListItem) list.getItemAtPosition(i);
            if (item.type == 1) out.append('[').append(item.title).append("] ");
            else if (item.id == 3) out.append("3:").append(item.title).append('/').append(item.subTitle).append(' ');
            else out.append(item.id).append(' ');
        }
        return out.toString().trim();
    }
}
