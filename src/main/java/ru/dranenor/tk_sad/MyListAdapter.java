/*
 * Feeds a ListView with MyListItem rows of two kinds. Items whose type is 1 are drawn with the
 * header layout, and every other type with the item layout. getView inflates a row only when no
 * recycled view is given, then binds the title as HTML. For item rows it also shows or hides the
 * icon and subtitle. Both layouts need a title view, and the item layout also needs subtitle and
 * icon views.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Rows are only ever appended through addItem, and their order is the display order.
     */
    private ArrayList<MyListItem> mData = new ArrayList<MyListItem>();
    private LayoutInflater mInflater;
    private final Typeface mFontRobotoLight;
    private int resItem;
    private int resHeader;

    public MyListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        resItem = R.layout.item_list;
        resHeader = R.layout.item_list_header;
    }

    public void addItem(MyListItem item) {
        mData.add(item);
        // Every addition refreshes the list, so adding n rows triggers n refreshes.
        notifyDataSetChanged();
    }

    /**
     * Affects only rows inflated after the call, because recycled views keep the layout they were
     * built with.
     */
    public void setResItem(int resItem) {
        this.resItem = resItem;
    }

    public void setResHeader(int resHeader) {
        this.resHeader = resHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // Folds every type other than 1 into TYPE_ITEM. For example, type 5 gives 0. This keeps
        // the view types inside the 0..1 range that getViewTypeCount promises.
        return mData.get(position).type != TYPE_SEPARATOR ? TYPE_ITEM : TYPE_SEPARATOR;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, or ListView may
        // hand a row a recycled view of the wrong layout.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MyListItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable if rows are ever inserted before
        // others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Recycled views are pooled per view type, so a reused convertView already has the layout
        // that matches this row's type.
        if (convertView == null) {
            if (type != TYPE_SEPARATOR) {
                // Inflating with a null parent ignores the layout parameters set on the root of
                // the row layout.
                convertView = mInflater.inflate(resItem, null);
            } else {
                convertView = mInflater.inflate(resHeader, null);
            }
        }

        MyListItem item = mData.get(position);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
        TextView tvSubTitle = (TextView) convertView.findViewById(R.id.subtitle);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon);

        if (type == TYPE_SEPARATOR) {
            tvTitle.setTypeface(Typeface.DEFAULT);
        }
        else {
            tvTitle.setTypeface(mFontRobotoLight);
        }
        // Only the title is parsed as HTML; the subtitle below is set as plain text.
        tvTitle.setText(Html.fromHtml(item.title));

        if (type == TYPE_ITEM) {
            // Both branches set visibility so a recycled row does not keep the icon of the row it
            // last showed. Icon 0 means no icon.
            if (item.icon != 0) {
                ivIcon.setImageResource(item.icon);
                ivIcon.setVisibility(View.VISIBLE);
            }
            else {
                ivIcon.setVisibility(View.GONE);
            }

            // A null subtitle hides the view, so the title can take the space on its own.
            if (item.subTitle != null) {
                tvSubTitle.setText(item.subTitle);
                tvSubTitle.setTypeface(mFontRobotoLight);
                tvSubTitle.setVisibility(View.VISIBLE);
            }
            else {
                tvSubTitle.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
