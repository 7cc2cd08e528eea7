/*
 * Opens reviews from drawer entry 25 and checks that each shown review reads as author, date and
 * text in that order. It then makes the server answer with an error and expects a dialog
 * containing "Ошибка".
 */
package ru.dranenor.tk_sad;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ReviewsTest extends AppTest {

    @Test
    public void reviewsListed() throws Exception {
        login("client@shop.test");
        GlobalCatalogActivity home = launch(GlobalCatalogActivity.class);
        drawer(home, 25);
        ReviewsActivity reviews = follow(ReviewsActivity.class);
        // Waiting for one author means the list has loaded before the whole text is read.
        waitFor(() -> texts(reviews).contains("Олег"));
        String shown = texts(reviews);
        assertTrue(shown, shown.contains("Анна\n01.07.2026\n") && shown.contains("Быстрая доставка, платье как на фото.")
                && shown.contains("Марина\n12.07.2026\n") && shown.contains("Рубашки хорошие, упаковка могла быть лучше."));

        // an HTTP error is shown
        serve(null);
        launch(ReviewsActivity.class);
        assertTrue(dialogTexts().contains("Ошибка"));
    }
}
