/*
 * Checks the parcel screens: the client's package list and a package's tracking events, then, for
 * both the list and the detail, the pull-to-refresh cycle over empty, full, HTTP-error and
 * unreachable answers. The loop runs the same steps on each screen and serves the response that
 * fits that screen.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PackagesTest extends AppTest {

    @Test
    public void packagesOpenTracking() throws Exception {
        login("client@shop.test");
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        // The drawer item at this index is expected to open MyPackagesActivity; a row must show
        // order 1001 with its cost, track number and weight.
        drawer(home, 26);
        MyPackagesActivity packages = follow(MyPackagesActivity.class);
        ListView list = list(packages);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Заказ №1001\n") && rows.contains("350 руб") && rows.contains("RA123456789RU") && rows.contains("1200 гр"));

        list.performItemClick(null, 0, 0);
        PackageDetailActivity detail = follow(PackageDetailActivity.class);
        assertTrue(texts(detail).contains("Посылка - RA123456789RU"));
        rows = rows(list(detail));
        // Tracking events are expected in order from acceptance at the first office to arrival at
        // the delivery point.
        assertTrue(rows, rows.startsWith("16.07.2026 \nв 10:00\nМосква\nПринято в отделении связи\n"));
        assertTrue(rows, rows.endsWith("19.07.2026 \nв 12:15\nКазань\nПрибыло в место вручения\n"));
    }

    @Test
    public void pullsEndOnEveryAnswerAndErrorsAreShown() throws Exception {
        login("client@shop.test");
        Helper.delOption(RuntimeEnvironment.getApplication(), "app_create");
        String token = Helper.getToken(RuntimeEnvironment.getApplication());
        String packages = get("/abpro/get_my_packages/?token=" + token);
        String events = get("/abpro/package_detail/?token=" + token + "&track_id=RA123456789RU");
        // Only track_id is set on the entity, and that is all getMyIntent needs here to open the
        // detail for this parcel.
        PackageEntity pack = new PackageEntity();
        pack.track_id = "RA123456789RU";

        // Both screens are launched while the empty list is served, so each starts with its empty
        // block visible.
        serve("{\"status\":true,\"list\":[]}");
        MyPackagesActivity list = launch(MyPackagesActivity.class);
        PackageDetailActivity detail = launch(PackageDetailActivity.class, PackageDetailActivity.getMyIntent(list, pack));
        for (Activity screen : new Activity[]{list, detail}) {
            View empty = screen.findViewById(R.id.block_empty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            // the first rows replace the empty block
            serve(screen == list ? packages : events);
            assertFalse(pull(screen).isRefreshing());
            assertEquals(View.GONE, empty.getVisibility());
            list(screen);

            // an HTTP error and a failed call end the pull with the error shown
            serve(null);
            // An HTTP error, then an unreachable server, must each end the refresh and show an
            // error dialog.
            assertFalse(pull(screen).isRefreshing());
            assertTrue(dialogTexts().contains("Ошибка"));
            dialog().dismiss();
            serverDown();
            assertFalse(pull(screen).isRefreshing());
            assertTrue(dialogTexts().contains("Ошибка"));
            dialog().dismiss();
            serve("{\"status\":true,\"list\":[]}");
        }
    }
}
