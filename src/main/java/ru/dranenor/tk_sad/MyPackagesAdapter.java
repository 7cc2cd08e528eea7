/*
 * Renders each PackageEntity into an item_my_order row. The row background is tinted by matching
 * the package status against fixed strings. Four text views show the order number, the delivery
 * tax in roubles, the ttn and the weight in grams. Rows are recycled through convertView, so every
 * branch of the tint check sets a background and overwrites the previous item's tint.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyPackagesAdapter extends ArrayAdapter<PackageEntity> {

    final private Typeface mfontRobotoLight;
    private Context mContext;

    public MyPackagesAdapter(Context context, ArrayList<PackageEntity> list) {
        super(context, 0, list);
        mContext = context;
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageEntity model = getItem(position);

        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; the layout's root must be a
            // RelativeLayout for the cast below.
            convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_my_order, parent,false);
        }

        RelativeLayout item = (RelativeLayout) convertView;
        TextView number = (TextView)convertView.findViewById(R.id.number);
        TextView summ = (TextView)convertView.findViewById(R.id.summ);
        TextView date = (TextView)convertView.findViewById(R.id.date);
        TextView status = (TextView)convertView.findViewById(R.id.status);

        // Example: "В пути" or "Доставлена" give light green, "Временное хранение" gives yellow,
        // "Возвращена отправителю" gives red, and any other status gives a transparent background.
        if (model.status.equals("Доставлена") || model.status.equals("В пути")) {
            item.setBackgroundResource(R.color.colorLightGreen);
        }
        else if (model.status.equals("Временное хранение")) {
            item.setBackgroundResource(R.color.colorLightYellow);
        }
        else if (model.status.equals("Возвращена отправителю")) {
            item.setBackgroundResource(R.color.colorLightRed);
        }
        else {
            item.setBackgroundResource(android.R.color.transparent);
        }

        date.setTypeface(mfontRobotoLight);
        status.setTypeface(mfontRobotoLight);

        number.setText("Заказ №" + model.order_id);
        summ.setText(model.deliverytax + " руб");
        date.setText(model.ttn);
        // The status view shows the weight, so 500 becomes "500 гр"; the status string itself only
        // drives the tint.
        status.setText(model.weight + " гр");

        return convertView;
    }
}
