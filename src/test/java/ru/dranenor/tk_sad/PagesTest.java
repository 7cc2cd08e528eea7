/*
 * Opens the content pages from the home drawer and checks what PageActivity renders: six pages
 * whose HTML must carry the shop phone with its placeholder filled in, the FAQ, and the size-table
 * page that leads on to one table. html reads the last data loaded into a WebView through
 * Robolectric's shadow.
 */
package ru.dranenor.tk_sad;

import android.webkit.WebView;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {

    @Test
    public void pagesShowTheShopPhone() {
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        waitFor(() -> Helper.getToken(home) != null);
        // items[i] pairs with titles[i], so both arrays must keep the same length and order.
        int[] items = {16, 17, 18, 19, 20, 27};
        String[] titles = {"Доставка", "Оплата", "Контакты", "О магазине", "Возврат", "Политика конфиденциальности"};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            PageActivity page = follow(PageActivity.class);
            assertTrue(titles[i], texts(page).contains(titles[i] + "\n"));
            String html = html(page.findViewById(R.id.webview));
            assertTrue(titles[i], html.contains("tel:+79990001122") && html.contains("+7 (999) 000-11-22"));
            // No text ending in "_phone}" may remain, which shows that every phone placeholder was
            // replaced.
            assertFalse(titles[i], html.contains("_phone}"));
        }
    }

    @Test
    public void faqAndSizeTables() {
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        drawer(home, 15);
        PageActivity faq = follow(PageActivity.class);
        assertTrue(texts(faq).contains("Частые вопросы\n"));
        assertTrue(texts(faq).contains("выберите товар в каталоге;"));

        drawer(home, 21);
        PageActivity sizes = follow(PageActivity.class);
        assertTrue(texts(sizes).contains("Таблица размеров\n"));
        assertTrue(html(sizes.findViewById(R.id.webview)).contains("Выберите таблицу ниже."));
        // Tapping the table name opens another PageActivity.
        click(sizes.findViewById(R.id.container), "Мужская одежда");
        PageActivity table = follow(PageActivity.class);
        assertTrue(texts(table).contains("Мужская одежда\n"));
        // The root view of the fragment in the container is itself the WebView, so it is passed
        // straight to html.
        String html = html(table.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        assertTrue(html, html.contains("<h1>Мужская одежда</h1>") && html.contains("<td>50</td><td>100</td>"));
    }

    private static String html(Object webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }
}
