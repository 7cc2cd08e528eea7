package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Filter of one category. Opened by CatCatalogActivity with the cat_id (long) extra and the
 * current cost_min, cost_max and o string extras; hands the chosen values back as the same string
 * extras.
 */
public class FilterActivity extends AbstractActivity implements FilterFragment.onCompleteLoading {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Фильтр");
    }

    @Override
    protected AbstractFragment getFragment() {
        return FilterFragment.newInstance(getIntent().getLongExtra("cat_id", 0), getIntent());
    }

    // The cart bar would cover the filter's send button.
    @Override
    public boolean isShowCartInfo() {
        return false;
    }

    public void setCountFilter(int count) {
        setTitle("Найдено: " + count);
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onSend(HashMap<String, String> filtres) {
        Intent data = new Intent();
        for (Map.Entry<String, String> entry : filtres.entrySet())
            data.putExtra(entry.getKey(), entry.getValue());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onResFalse(int code, String message) {
        httpResFalse(code, message);
    }
}
