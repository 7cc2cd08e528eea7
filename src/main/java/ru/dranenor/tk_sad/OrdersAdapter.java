package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for orders. The font and inflater are cached so getView does not reload them for
 * every row.
 */
public class OrdersAdapter extends ArrayAdapter<OrderEntity> {

    private final LayoutInflater inflater;
    private final Typeface mFontRobotoLight;

    public OrdersAdapter(Context context, ArrayList<OrderEntity> orders) {
        super(context, 0, orders);
        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole contents. addAll on ArrayAdapter already notifies, so the explicit call
     * only adds a redundant refresh.
     */
    public void swapData(ArrayList<OrderEntity> data) {
        clear();
        addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        OrderEntity order = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order, parent, false);
        }
        // Lookup view for data population
        TextView id = convertView.findViewById(R.id.id);
        TextView count = convertView.findViewById(R.id.count);
        TextView date = convertView.findViewById(R.id.date);
        // Populate the data into the template view using the data object
        id.setText(Long.toString(order.id));
        // For example, cnt 3 and cost 1500 show "3 шт, на 1500 руб".
        count.setText(
                order.cnt + " шт, на " + order.cost + " руб");
        date.setText(order.dt);
        // устанавлиwыаем шрифты
        id.setTypeface(mFontRobotoLight);
        count.setTypeface(mFontRobotoLight);
        // Return the completed view to render on screen
        return convertView;
    }
}
