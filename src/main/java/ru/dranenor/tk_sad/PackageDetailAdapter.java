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
 * Tracking event rows for a package; the font is cached once per adapter.
 */
public class PackageDetailAdapter extends ArrayAdapter<PackageDetailEntity> {

    private Context mContext;
    private final Typeface mfontRobotoLight;

    public PackageDetailAdapter(Context context, ArrayList<PackageDetailEntity> items) {
        super(context, 0, items);
        mContext = context;
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        PackageDetailEntity item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_detail_package, parent, false);
        }
        // Lookup view for data population
        TextView date = convertView.findViewById(R.id.date);
        TextView desc = convertView.findViewById(R.id.desc);
        TextView status = convertView.findViewById(R.id.status);
        // Populate the data into the template view using the data object
        date.setText(item.dt.replace("в", "\n" + "в"));
        desc.setText(item.description);
        status.setText(item.human_status);
        // устанавливаем шрифты
        desc.setTypeface(mfontRobotoLight);
        status.setTypeface(mfontRobotoLight);
        // Return the completed view to render on screen
        return convertView;
    }
}
