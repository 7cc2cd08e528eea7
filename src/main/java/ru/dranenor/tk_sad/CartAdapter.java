/*
 * Binds cart products to list rows and reports count, delete and row taps to a CartListener. Rows
 * are read from mData, which starts as the same list handed to ArrayAdapter. The change methods
 * replace one entry in place. The remove methods build a filtered copy and refill the
 * ArrayAdapter's list from it. Flags set from outside decide whether size notes and delete buttons
 * appear.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class CartAdapter extends ArrayAdapter<ProductEntity> {
    //Все данные
    private ArrayList<ProductEntity> mData;

    //Контекст
    private Context mContext;

    //Шрифт
    private final Typeface mfontRobotoLight;

    private boolean mIsDetail = true;

    private CartListener cartListener;

    public interface CartListener {
        public void onUpdateCount(ProductEntity newProduct);

        public void onClickProduct(ProductEntity productEntity);

        public void onDelProduct(ProductEntity product);
    }

    //Конструктор
    public CartAdapter(Context context, ArrayList<ProductEntity> data, CartListener cartListener) {
        super(context, 0, data);

        mContext = context;

        this.cartListener = cartListener;

        mData = data;

        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public int getCount() {
        // The row count comes from mData, not ArrayAdapter's list, so replacing mData in
        // updateData changes it directly.
        return mData.size();
    }

    public void setDetailed(boolean isDetailed) {
        mIsDetail = isDetailed;
    }

    public void updateData(ArrayList<ProductEntity> newData) {
        mData = newData;
        notifyDataSetChanged();
    }

    /**
     * Matches by id and replaces only the first match; with no match, the list and view stay
     * unchanged.
     */
    public void changeProductById(ProductEntity newProduct) {
        int i = 0;
        for (ProductEntity oldProduct : mData) {
            if (newProduct.id == oldProduct.id) {
                mData.set(i, newProduct);
                notifyDataSetChanged();
                break;
            }
            i++;
        }
    }

    /**
     * Same as changeProductById, but matched by price_id instead of id.
     */
    public void changeProductByPrice(ProductEntity newProduct) {
        int i = 0;
        for (ProductEntity oldProduct : mData) {
            if (newProduct.price_id == oldProduct.price_id) {
                mData.set(i, newProduct);
                notifyDataSetChanged();
                break;
            }
            i++;
        }
    }

    /**
     * Drops every entry with this price_id, not just the first. It then clears and refills the
     * ArrayAdapter's list from the copy, so both lists hold the same items.
     */
    public void removeProductByPrice(ProductEntity product) {
        ArrayList<ProductEntity> newData = new ArrayList<>();

        for (ProductEntity oldProduct : mData) {
            if (product.price_id == oldProduct.price_id) continue;
            newData.add(oldProduct);
        }

        mData = newData;
        clear();
        addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Same removal keyed on id, so every entry sharing that id goes.
     */
    public void removeProductById(ProductEntity product) {
        ArrayList<ProductEntity> newData = new ArrayList<>();

        for (ProductEntity oldProduct : mData) {
            if (product.id == oldProduct.id) continue;
            newData.add(oldProduct);
        }

        mData = newData;
        clear();
        addAll(mData);
        notifyDataSetChanged();
    }

    private boolean mModeHideDelete;
    /**
     * Once set, delete buttons stay hidden; nothing here turns the mode off.
     */
    public void setModeHideDelete() {
        mModeHideDelete = true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Формирование элемента
        final ProductEntity product = mData.get(position);

        // Rows are recycled, so text, visibility and listeners are set again on every call; each
        // listener captures this position's product.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_cart_product, parent, false);
        }
        TextView no_available = (TextView) convertView.findViewById(R.id.no_available);
        LinearLayout info = (LinearLayout) convertView.findViewById(R.id.info);
        ImageView image = (ImageView)  convertView.findViewById(R.id.image);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        TextView note = (TextView) convertView.findViewById(R.id.size);
        AVLoadingIndicatorView loader = (AVLoadingIndicatorView) convertView.findViewById(R.id.loader);


        note.setTypeface(mfontRobotoLight);
        note.setVisibility(mIsDetail ? View.VISIBLE : View.GONE);

        // In detail mode, the note shows unless it equals exactly "Размер: Без размера"; outside
        // detail mode it is hidden.
        if (mIsDetail && !product.note.equals("Размер: Без размера")) {
            note.setText(product.note);
            note.setVisibility(View.VISIBLE);
        }
        else note.setVisibility(View.GONE);

        LinearLayout item = (LinearLayout) convertView.findViewById(R.id.item);
        Button button_count = (Button) convertView.findViewById(R.id.button_count);
        ImageButton button_del = (ImageButton) convertView.findViewById(R.id.button_del);

        Helper.loadImageAnim(mContext, product.img, image, loader);
        title.setText(product.name);
        // The price is cost plus a rouble suffix, so 250 gives "250 руб". The count button shows
        // the quantity, and tapping it hands the product to the listener.
        price.setText(product.cost + " руб");
        button_count.setText(Integer.toString(product.count));

        button_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartListener.onUpdateCount(product);
            }
        });

        button_del.setVisibility(mModeHideDelete ? View.GONE : View.VISIBLE);
        button_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartListener.onDelProduct(product);
            }
        });

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartListener.onClickProduct(product);
            }
        });

        no_available.setTypeface(mfontRobotoLight);

        // A cost of 0 marks the product unavailable: the info block is hidden and the unavailable
        // label is shown instead.
        if (product.cost == 0) {
            no_available.setVisibility(View.VISIBLE);
            info.setVisibility(View.GONE);
        }
        else {
            no_available.setVisibility(View.GONE);
            info.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
