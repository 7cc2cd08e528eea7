/*
 * Turns a tap on any item view into a callback with that item's adapter position. The constructor
 * installs an attach listener that gives each child one shared click listener. That listener looks
 * up the position at tap time and forwards it to the item listener set at that moment, which can
 * be replaced later.
 */
package ru.dranenor.tk_sad;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: every attached item view gets a click listener that reports its
 * adapter position. The instance is kept as a tag of the RecyclerView, so addTo returns the same one.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is read at click time rather than stored at attach, so it stays right
            // after items are inserted or moved while the view is on screen.
            int position = mRecyclerView.getChildAdapterPosition(v);
            // Taps are dropped while no listener is set, or when the view has no adapter position,
            // such as a removed item.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Storing the tag first lets a later addTo find this instance, so a second attach listener
        // is never added.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // This overwrites any click listener the item layout set on its own root view.
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) support = new ItemClickSupport(view);
        return support;
    }

    /**
     * It returns this, so it can chain after addTo; passing null stops callbacks but leaves the
     * view listeners in place.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
