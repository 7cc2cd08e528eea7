/*
 * Covers the product filter end to end and also FilterAdapter's encoding on its own.
 * optionsPriceCountApply opens a category and starts FilterActivity from the intent the filter
 * item requested for a result. It then ticks an option, drags the price bar, and feeds the result
 * back to the category, which reloads its products. selectionEncoding builds FilterEntity lists by
 * hand through options, option and price, then checks the map that getFilterSelected returns.
 * touch and find drive and locate the RangeBar, which has no id.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.rangebar.RangeBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends AppTest {

    @Test
    public void optionsPriceCountApply() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CatCatalogActivity.class);
        open.putExtra("cat_id", 11L).putExtra("cat_name", "Платья");
        CatCatalogActivity cat = launch(CatCatalogActivity.class, open);
        waitFor(() -> products(cat) != null && products(cat).getAdapter() != null);
        settle();
        Toolbar toolbar = cat.findViewById(R.id.toolbar);
        cat.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_filter));
        // The filter item starts its screen for a result, and the test launches that intent by
        // hand.
        ShadowActivity.IntentForResult request = shadowOf(cat).getNextStartedActivityForResult();
        assertEquals(11, request.intent.getLongExtra("cat_id", 0));

        FilterActivity filter = launch(FilterActivity.class, request.intent);
        // Before any choice is made, the count shows all 6 dresses, and the price filter shows the
        // category's minimum and maximum.
        waitFor(() -> texts(filter).contains("Найдено: 6"));
        String shown = texts(filter);
        assertTrue(shown, shown.contains("Материал\nхлопок\nлён\nшёлк\nтрикотаж\n"));
        assertTrue(shown, shown.contains("Цена\nОТ 1200\nДО 4900\n"));

        // Ticking cotton leaves 3 products.
        click(filter.findViewById(R.id.list), "хлопок");
        waitFor(() -> texts(filter).contains("Найдено: 3"));

        // drag the right pin of the price bar to about 1600 (cotton dresses at 1500 and 1200 stay)
        RangeBar slider = find(filter.getWindow().getDecorView(), RangeBar.class);
        // The drag starts at the right edge of the bar and ends at 16% of its width. The returned
        // maximum is only checked to fall between 1500 and 1799.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth());
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.16f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.16f);
        waitFor(() -> texts(filter).contains("Найдено: 2"));
        // the price row bound again keeps its pins where the labels say
        ((RecyclerView) filter.findViewById(R.id.list)).getAdapter().notifyDataSetChanged();
        settle();
        RangeBar bound = find(filter.getWindow().getDecorView(), RangeBar.class);
        List<Float> pins = new ArrayList<>();
        // The Canvas subclass records the x coordinate of each circle drawn. The second circle
        // must lie in the left 30% of the bar's width.
        bound.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                pins.add(cx);
            }
        });
        assertTrue(pins.toString(), pins.get(1) < bound.getWidth() * 0.3f);

        filter.findViewById(R.id.send).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // The ticked cotton option encodes as filter 3 with value 1, in the same shape as
        // selectionEncoding checks.
        assertEquals("_3-1_.", result.getStringExtra("o"));
        assertEquals("1200", result.getStringExtra("cost_min"));
        int max = Integer.parseInt(result.getStringExtra("cost_max"));
        assertTrue("max " + max, max >= 1500 && max < 1800);

        // The result is fed back as if FilterActivity had returned, and the category must then
        // reload with only the 2 cheaper dresses.
        shadowOf(cat).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(() -> products(cat).getAdapter() != null && products(cat).getAdapter().getItemCount() == 2);
        settle();
        String list = texts(products(cat));
        assertTrue(list, list.contains("1500 руб.") && list.contains("1200 руб.") && !list.contains("2100 руб."));
    }

    @Test
    public void selectionEncoding() {
        FilterAdapter adapter = new FilterAdapter(new ArrayList<>(Arrays.asList(
                options(2, option(0, 6, true), option(0, 7, false), option(0, 13, true)),
                options(3, option(0, 1, false)),
                options(4, option(57, 44, true)),
                price(1200, 4900, 1200, 4900))), Robolectric.buildActivity(Activity.class).get(), null);
        // Trace: filter 2 with values 6 and 13 ticked gives "_2-6.2-13_."; filter 3 has nothing
        // ticked and is left out; filter 4's option with id 57 gives "_57-44_.".
        HashMap<String, String> selected = adapter.getFilterSelected();
        // options of one filter joined by ".", an own option id before the filter's; untouched price left out
        assertEquals("_2-6.2-13_._57-44_.", selected.get("o"));
        assertFalse(selected.containsKey("cost_min") || selected.containsKey("cost_max"));

        // With nothing ticked, "o" is still present as an empty string. The maximum has moved from
        // 4900 to 3000, so both cost keys are returned, including the unchanged 1200.
        adapter = new FilterAdapter(new ArrayList<>(Arrays.asList(options(3, option(0, 1, false)),
                price(1200, 4900, 1200, 3000))), Robolectric.buildActivity(Activity.class).get(), null);
        selected = adapter.getFilterSelected();
        assertEquals("", selected.get("o"));
        assertEquals("1200", selected.get("cost_min"));
        assertEquals("3000", selected.get("cost_max"));
    }

    private static FilterEntity options(long id, FilterOptionEntity... options) {
        FilterEntity f = new FilterEntity();
        f.id = id;
        // Type 1 marks an option filter, while price below uses type 2.
        f.type = 1;
        f.options = new ArrayList<>(Arrays.asList(options));
        return f;
    }

    private static FilterOptionEntity option(long id, int value, boolean selected) {
        FilterOptionEntity o = new FilterOptionEntity();
        o.id = id;
        o.value = value;
        o.selected = selected;
        return o;
    }

    private static FilterEntity price(int origMin, int origMax, int min, int max) {
        FilterEntity f = new FilterEntity();
        f.id = 1;
        f.type = 2;
        f.options = new ArrayList<>();
        // The test expects the cost keys only when the current bounds differ from these *_orig
        // values.
        f.cost_min_orig = origMin;
        f.cost_max_orig = origMax;
        f.cost_min = min;
        f.cost_max = max;
        return f;
    }

    private static RecyclerView products(CatCatalogActivity a) {
        return a.findViewById(R.id.container).findViewById(R.id.list);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch is placed at the bar's vertical centre with no meta state, and the event is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // The search runs depth first and returns the first view of the class, or null if there is
        // none.
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
