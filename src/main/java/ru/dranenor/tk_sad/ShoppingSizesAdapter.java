/*
 * Binds one row per product size: a checkbox labelled with the size value and checked when the
 * count is above zero, a count label, and add and delete buttons. Clicks and checkbox changes go
 * to the ActionSizesListener, which sends requests and then calls swapData with the refreshed
 * sizes. Two flags filter the checkbox events that rebinding causes. disabledAction swallows the
 * one flip that follows an add from zero or a delete from one. The public disable blocks all
 * changes while the owner holds it set.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ShoppingSizesAdapter extends ArrayAdapter<ProductSizeEntity> {
    private final LayoutInflater inflater;

    /**
     * Set by an add click from 0 or a remove click from 1, so that the checkbox change caused by
     * the refreshed count is swallowed once. It stays set until some checkbox change consumes it.
     */
    private boolean disabledAction;
    private ActionSizesListener sizesListener;

    /**
     * Set and cleared by the owner around menu-driven refreshes; onCheckedChanged ignores changes
     * while it is true.
     */
    public boolean disable = false;

    public interface ActionSizesListener {
        void onAddProduct(ProductSizeEntity size);
        void onDelProduct(ProductSizeEntity size);
        void onChangeProduct(ProductSizeEntity size, boolean isChecked);
    }

    public ShoppingSizesAdapter(Context context, ArrayList<ProductSizeEntity> sizes,
                                ActionSizesListener listener) {
        super(context, 0, sizes);
        disabledAction = false;
        inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sizesListener = listener;
    }

    /**
     * Refills the list this adapter already holds instead of creating a new adapter, so the
     * ListView keeps its adapter and only rebinds its rows.
     */
    public void swapData(ArrayList<ProductSizeEntity> sizes) {
        clear();
        addAll(sizes);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shopping_size, parent, false);
        }
        final ProductSizeEntity size = getItem(position);

        CheckBox cb = (CheckBox)convertView.findViewById(R.id.checkbox);
        ImageButton buttonAdd = (ImageButton)convertView.findViewById(R.id.button_add);
        ImageButton buttonDel = (ImageButton)convertView.findViewById(R.id.button_del);
        TextView count = (TextView)convertView.findViewById(R.id.counter);

        cb.setText(size.value);
        count.setText(Integer.toString(size.count));
        // This runs before the new listener is attached. On a recycled row it therefore fires the
        // previous binding's listener, which the label check inside onCheckedChanged filters out.
        cb.setChecked(size.count > 0);

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping add on a size with count 0 sets the flag. The refreshed count
                // of 1 then checks the box, and that change is swallowed instead of sending a
                // second add through onChangeProduct.
                disabledAction = size.count == 0;
                sizesListener.onAddProduct(size);
            }
        });

        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With count 1, the delete brings the count to 0 and unchecks the box; the flag
                // swallows that uncheck so that clearProduct is not called as well.
                disabledAction = size.count == 1;
                sizesListener.onDelProduct(size);
            }
        });

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // a recycled row may still carry the listener of another size
                if (!size.value.equals(compoundButton.getText().toString())) return;
                if (disabledAction) {
                    disabledAction = false;
                    return;
                }
                if (disable) return;
                sizesListener.onChangeProduct(size, isChecked);
            }
        });

        return convertView;
    }
}
