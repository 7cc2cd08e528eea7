package ru.dranenor.tk_sad;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class PackagesTest extends AppTest {

    @Test
    public void packagesOpenTracking() throws Exception {
        login("client@shop.test");
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        drawer(home, 26);
        MyPackagesActivity packages = follow(MyPackagesActivity.class);
        ListView list = list(packages);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Заказ №1001\n") && rows.contains("350 руб") && rows.contains("RA123456789RU") && rows.contains("1200 гр"));

        list.performItemClick(null, 0, 0);
        PackageDetailActivity detail = follow(PackageDetailActivity.class);
        assertTrue(texts(detail).contains("Посылка - RA123456789RU"));
        rows = rows(list(detail));
        assertTrue(rows, rows.startsWith("16.07.2026 \nв 10:00\nМосква\nПринято в отделении связи\n"));
        assertTrue(rows, rows.endsWith("19.07.2026 \nв 12:15\nКазань\nПрибыло в место вручения\n"));
    }
}
