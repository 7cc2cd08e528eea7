/*
 * Binds a grid of sizes to MyButton cells. A cell is shown as selected while its size is in the
 * list shared with SizesFragment. Button clicks are forwarded to the grid's item click, so the
 * fragment's listener does the toggling.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

public class SizesAdapter extends ArrayAdapter<Integer> {
    private final LayoutInflater inflater;
    /**
     * The selected sizes. This is the same list object that SizesFragment edits, so a rebind
     * reflects each toggle.
     */
    private ArrayList<Integer> mAviables;

    public SizesAdapter(Context context, ArrayList<Integer> sizes, ArrayList<Integer> aviables) {
        super(context, 0, sizes);
        mAviables = aviables;
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_size, parent, false);
        }

        final MyButton button = (MyButton)convertView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the adapter is attached to a GridView. The button is passed as the
                // clicked view, and the fragment's listener casts it back to MyButton.
                GridView gridView = (GridView)parent;
                gridView.performItemClick(v, position, 0);
            }
        });

        final Integer size = getItem(position);
        // indexOf compares Integer values with equals, so a size is selected whenever an equal
        // value is in the list.
        if (mAviables.indexOf(size) != -1) {
            button.setMySelect(true);
        } else {
            button.setMySelect(false);
        }
        button.setText(Integer.toString(size));

        return convertView;
    }
}
