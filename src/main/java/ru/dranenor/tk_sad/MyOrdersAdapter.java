/*
 * Binds a list of OrderEntity records to item_my_order rows. Each row's background follows the
 * status: 3 gives light yellow, 4 or 5 light green, and anything else transparent. The row shows
 * the number, amount, date and status text.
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

public class MyOrdersAdapter extends ArrayAdapter<OrderEntity>{

    private Context mContext;
    private final Typeface mfontRobotoLight;

    public MyOrdersAdapter(Context context, ArrayList<OrderEntity> orders) {
        super(context, 0, orders);
        mContext = context;
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderEntity order = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but without attaching gives the row the parent's layout
            // parameters, while the ListView still adds it itself.
            convertView = inflater.inflate(R.layout.item_my_order, parent, false);
        }

        // The root of item_my_order must be a RelativeLayout, or this cast throws
        // ClassCastException.
        RelativeLayout body = (RelativeLayout) convertView;
        // Every branch sets a background so a recycled row never keeps another order's colour. For
        // example, status 4 gives green and status 1 transparent.
        if (order.status == 3) {
            body.setBackgroundResource(R.color.colorLightYellow);
        }
        else if (order.status == 4 || order.status == 5) {
            body.setBackgroundResource(R.color.colorLightGreen);
        }
        else {
            body.setBackgroundResource(android.R.color.transparent);
        }

        TextView tvNumber = convertView.findViewById(R.id.number);
        TextView tvAmount = convertView.findViewById(R.id.summ);
        TextView tvDate = convertView.findViewById(R.id.date);
        TextView tvStatus = convertView.findViewById(R.id.status);

        tvDate.setTypeface(mfontRobotoLight);
        tvStatus.setTypeface(mfontRobotoLight);

        // Prefixes the id with the numero sign, so id 57 shows as "№57".
        tvNumber.setText("\u2116" + order.id);
        // The amount is shown as stored, followed by the currency word, for example 1500 becomes
        // "1500 руб".
        tvAmount.setText(order.summ + " руб");
        tvDate.setText(order.dt);
        tvStatus.setText(order.ord_status);

        return convertView;
    }
}
