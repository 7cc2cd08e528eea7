/*
 * Adapts a list of products to an AdapterView using the grid item layout, binding the price, the
 * image and an inactive overlay for each position; swapData replaces the contents and redraws.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductsGridAdapter extends ArrayAdapter<ProductEntity> {
    private final Context mContext;
    private final LayoutInflater inflater;

    public ProductsGridAdapter(Context context, ArrayList<ProductEntity> items) {
        // Resource 0 is passed because getView inflates the layout itself.
        super(context, 0, items);
        mContext = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void swapData(ArrayList<ProductEntity> items) {
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when one is given, and only a new cell is inflated; the child
        // views are still looked up again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_product, parent, false);
        }

        ProductEntity product = getItem(position);

        TextView price = (TextView) convertView.findViewById(R.id.price);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        View no_active = convertView.findViewById(R.id.no_active);

        if (product.active == 1) {
            no_active.setVisibility(View.GONE);
        } else {
            no_active.setVisibility(View.VISIBLE);
        }

        // Only the img field is used, with no fallback to the small or medium image.
        Helper.loadImage(mContext, product.img, image);

        price.setText(product.cost + " руб.");

        return convertView;
    }
}
