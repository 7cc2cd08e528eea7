/*
 * Renders a product's sizes as grid cells, each showing the size value, an availability style and
 * a cart-count badge, and forwards cell taps to a ListenerSizeClick. The adapter keeps the
 * caller's list and shares it with ArrayAdapter. updateSizes changes the counts in place and
 * redraws, so the grid reflects cart quantities without being rebuilt.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductSizesAdapter extends ArrayAdapter<ProductSizeEntity>  {
    /**
     * The same list passed to the ArrayAdapter constructor, so getItem and the base adapter's
     * count read the same entries.
     */
    private ArrayList<ProductSizeEntity> mSizes;

    private final LayoutInflater inflater;

    private final Typeface mfontRobotoLight;

    private ListenerSizeClick sizeListener;
    public ProductSizesAdapter(Context context, ArrayList<ProductSizeEntity> list, ListenerSizeClick listener) {
        super(context, 0, list);
        mSizes = list;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sizeListener = listener;
        mfontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    /**
     * The boolean result is not read by the adapter; the fragment's implementation always returns
     * true.
     */
    public interface ListenerSizeClick {
        public boolean onSizeClick(MyTextView view,ProductSizeEntity size);
    }

    @Override
    public ProductSizeEntity getItem(int position) {
        return mSizes.get(position);
    }

    /**
     * Returns true as soon as any size has aviable equal to 1; an empty list or one with no
     * available size returns false.
     */
    public boolean isAviable() {
        for (ProductSizeEntity s : mSizes) {
            if (s.aviable == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies count from the entry in list with the same id and sets count to 0 for sizes missing
     * from list. Order and membership of mSizes stay the same; if ids repeat in list, the first
     * match wins.
     */
    public void updateSizes(ArrayList<ProductSizeEntity> list) {
        for (ProductSizeEntity size : mSizes) {
            boolean found = false;
            for (ProductSizeEntity entry : list) {
                if (size.id == entry.id) {
                    found = true;
                    size.count = entry.count;
                    break;
                }
            }
            if (!found) {
                size.count = 0;
            }
        }

        // Redraws the cells so the changed counts show in their badges.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every branch below sets both the visible and hidden state and the
        // click listener again instead of relying on the old cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product_size, parent, false);
        }

        final ProductSizeEntity item = getItem(position);
        FrameLayout button = (FrameLayout)convertView.findViewById(R.id.button);
        final MyTextView sizeView = (MyTextView)convertView.findViewById(R.id.size);
        final TextView count = (TextView)convertView.findViewById(R.id.count);


        count.setTypeface(mfontRobotoLight);

        sizeView.setText(item.value);

        if (item.aviable == 1) {
            sizeView.setMySelect(true);
        } else {
            sizeView.setMySelect(false);
        }

        // The badge appears only for a positive count, for example 2 shows "2", while 0 hides it.
        if (item.count > 0) {
            count.setText(Integer.toString(item.count));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cells with id -1, such as the "+" entry the fragment adds for role 1, are not
                // passed to the listener.
                if (item.id != -1) {
                    sizeListener.onSizeClick(sizeView, item);
                }
            }
        });
        return convertView;
    }

}
