/*
 * Binds CatEntity items to list rows. swapData replaces the whole backing list in place, so a
 * ListView already using this adapter refreshes without a new adapter being set.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CatsAdapter extends ArrayAdapter<CatEntity> {

    private final LayoutInflater inflater;
    private final Typeface mFontRobotoLight;

    public CatsAdapter(Context context, ArrayList<CatEntity> list) {
        // Resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, list);
        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void swapData(ArrayList<CatEntity> list) {
        // Clear, add and notify happen in this order, so the list redraws once with only the new
        // items.
        this.clear();
        this.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CatEntity item = getItem(position);

        // Rows are recycled, and a fresh view is inflated only when none is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_cat, parent, false);
        }

        TextView name = (TextView)convertView.findViewById(R.id.name);
        TextView count = (TextView)convertView.findViewById(R.id.count);
        TextView news = (TextView)convertView.findViewById(R.id.new_count);
        TextView lux = (TextView)convertView.findViewById(R.id.lux_count);

        name.setText(item.cat_name);
        count.setText(Integer.toString(item.prod_cnt));
        news.setText("+" + Integer.toString(item.news));
        lux.setText("+" + item.lux);

        news.setTypeface(mFontRobotoLight);
        name.setTypeface(mFontRobotoLight);
        lux.setTypeface(mFontRobotoLight);
        // Visibility is set both ways on every bind so a recycled row never keeps a badge from its
        // previous item; news 3 shows "+3" while news 0 hides the badge.
        lux.setVisibility(item.lux > 0 ? View.VISIBLE : View.GONE);
        news.setVisibility(item.news > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

}
