/*
 * Renders one category tree node for AndroidTreeView. It picks a header style for top-level,
 * level-0 entries and a row style for everything else. createNodeView inflates and fills the row
 * and stores its arrow view. toggle swaps the icon on that stored arrow when a node opens or
 * closes.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.unnamed.b.atv.model.TreeNode;

public class CatTreeItemHolder extends TreeNode.BaseNodeViewHolder<CatTreeEntity> {

    private ImageView mArrow;
    /**
     * Loaded once per holder from assets and reused for the count, news, lux and row-name text.
     */
    private final Typeface mfontRobotoLight;

    public CatTreeItemHolder(Context context) {
        super(context);
        mfontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View createNodeView(TreeNode node, CatTreeEntity value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the tree library attaches the returned view itself.
        final View view = inflater.inflate(R.layout.item_tree_cat, null, false);

        RelativeLayout box = (RelativeLayout)view;
        TextView name = (TextView)view.findViewById(R.id.name);
        TextView count = (TextView)view.findViewById(R.id.count);
        TextView news = (TextView)view.findViewById(R.id.new_count);
        TextView lux = (TextView)view.findViewById(R.id.lux_count);
        mArrow = (ImageView)view.findViewById(R.id.arrow);

        name.setText(value.name);
        // Numbers are shown as plain decimal text, and the news badge is prefixed with a plus,
        // e.g. 4 becomes "+4".
        count.setText(Integer.toString(value.count));
        news.setText("+" + Integer.toString(value.news));
        count.setTypeface(mfontRobotoLight);
        news.setTypeface(mfontRobotoLight);

        // Header rows keep the count INVISIBLE so it still holds its space. Both badges are gone,
        // padding is 15dp sideways and 12dp vertically, and the name uses the default typeface.
        if(value.parent == 0 && value.level == 0){
            count.setVisibility(View.INVISIBLE);
            mArrow.setVisibility(View.VISIBLE);
            news.setVisibility(View.GONE);
            box.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSizeAviable));
            int leftRight = Helper.dpToPx(context, 15);
            int topBottom = Helper.dpToPx(context, 12);
            box.setPadding(leftRight, topBottom, leftRight, topBottom);
            name.setTypeface(Typeface.DEFAULT);
            lux.setVisibility(View.GONE);
        } else {
            // Row badges appear only for nonzero values: news needs a positive count and lux any
            // nonzero one, so lux 2 shows "+2".
            news.setVisibility(value.news > 0 ? View.VISIBLE : View.GONE);
            count.setVisibility(View.VISIBLE);
            mArrow.setVisibility(View.GONE);
            box.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            int leftRight = Helper.dpToPx(context, 15);
            int topBottom = Helper.dpToPx(context, 10);
            box.setPadding(leftRight, topBottom, leftRight, topBottom);
            name.setTypeface(mfontRobotoLight);
            lux.setText("+" + value.lux);
            lux.setTypeface(mfontRobotoLight);
            lux.setVisibility(value.lux != 0 ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void toggle(boolean active) {
        // active means expanded: the minus icon shows when open and the plus icon when closed.
        int src = active ? R.drawable.ic_tree_minus : R.drawable.ic_tree_plus;
        mArrow.setImageDrawable(ContextCompat.getDrawable(context, src));
    }

}
