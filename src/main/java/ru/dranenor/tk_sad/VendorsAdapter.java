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
 * List adapter for vendor rows: each row shows the vendor's name in the drawer row layout.
 */
public class VendorsAdapter extends ArrayAdapter<VendorEntity> {

    private final LayoutInflater inflater;
    private final Typeface mFontRobotoLight;

    public VendorsAdapter(Context context, ArrayList<VendorEntity> list) {
        super(context, 0, list);
        // The font is loaded once per adapter and shared by all rows.
        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the contents in place, which keeps the ListView's adapter reference valid across
     * reloads.
     */
    public void swapData(ArrayList<VendorEntity> list) {
        this.clear();
        this.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VendorEntity item = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list, parent, false);
            // The row's icon is for drawer items; a vendor row has only a name.
            convertView.findViewById(R.id.icon).setVisibility(View.GONE);
        }

        TextView name = (TextView)convertView.findViewById(R.id.title);
        name.setText(item.name);
        // Set on every bind, so recycled rows keep the light font.
        name.setTypeface(mFontRobotoLight);

        return convertView;
    }

}
