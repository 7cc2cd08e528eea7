/*
 * Turns a list of OrderDetailEntity into three kinds of rows: section titles, name/value lines of
 * the order, and product cards. getItemViewType picks the kind from which fields are set. getView
 * inflates a fresh row of that layout every time and ignores convertView. Clicks go to the
 * CartListener given at construction: tapping a product card calls onClickProduct, and the pay
 * button, shown only on an unpaid status line, calls onClickPay.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class OrderDetailAdapter extends ArrayAdapter<OrderDetailEntity> {

    /**
     * Row kinds returned by getItemViewType and compared in getView.
     */
    public final int VIEW_ORDER = 1;
    public final int VIEW_PROD = 2;
    public final int VIEW_TITLE = 3;

    private final Typeface mFontRobotoLight;
    private final LayoutInflater mInflater;

    public interface CartListener {
        void onClickProduct(ProductEntity p);
        void onClickPay();
    }

    private final Context mContext;
    private ArrayList<OrderDetailEntity> mData;
    private CartListener cartListener;

    public OrderDetailAdapter(Context context, ArrayList<OrderDetailEntity> list, CartListener cartListener) {
        super(context, 0, list);
        // The same list is handed to ArrayAdapter and kept here; getCount reads its size.
        mData = list;
        mContext = context;
        mFontRobotoLight = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Light.ttf");
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cartListener = cartListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        OrderDetailEntity model = getItem(position);

        // Example: new OrderDetailEntity("Товары") has a name and no value, so it is a title. A
        // name/value pair without a product is an order line. new OrderDetailEntity(product) has
        // no name, so it is a product row.
        if (model.value == null && model.name != null) {
            return VIEW_TITLE;
        }

        if (model.product == null) {
            return VIEW_ORDER;
        }
        else{
            return VIEW_PROD;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        OrderDetailEntity model = getItem(position);

        if (getItemViewType(position) == VIEW_PROD) {
            final ProductEntity product = model.product;

            // A new row is inflated on each call, so a recycled view of another type is never
            // reused here.
            convertView = mInflater.inflate(R.layout.item_order_product, parent, false);

            TextView noAvailable = (TextView)convertView.findViewById(R.id.no_available);
            LinearLayout info = (LinearLayout)convertView.findViewById(R.id.info);
            ImageView image = (ImageView) convertView.findViewById(R.id.image) ;
            TextView title = (TextView)convertView.findViewById(R.id.title);
            TextView price = (TextView)convertView.findViewById(R.id.price);
            TextView size = (TextView)convertView.findViewById(R.id.size);
            AVLoadingIndicatorView loader = (AVLoadingIndicatorView)convertView.findViewById(R.id.loader);
            size.setTypeface(mFontRobotoLight);
            size.setVisibility(View.VISIBLE);
            size.setText(product.note);

            LinearLayout containerCart = (LinearLayout) convertView.findViewById(R.id.item);

            Button btnCart = (Button) convertView.findViewById(R.id.button_count);

            // The loader view is handed over with the image, so it can show while the picture
            // loads.
            Helper.loadImageAnim(mContext, product.img, image, loader);
            title.setText(product.name);
            price.setText(product.cost + " руб");

            // The button shows the ordered quantity, e.g. count 3 gives "3".
            btnCart.setText(Integer.toString(product.count));

            // Tapping the card passes the product to the listener; OrderDetailActivity opens it
            // only when its cost is not 0.
            containerCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartListener.onClickProduct(product);
                }
            });
            
            noAvailable.setTypeface(mFontRobotoLight);
            // A cost of 0 marks the product unavailable: price and size info are hidden and the
            // unavailable label is shown.
            if(product.cost == 0) {
                noAvailable.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
            }
            else
            {
                noAvailable.setVisibility(View.GONE);
                info.setVisibility(View.VISIBLE);
            }
        }
        else if(getItemViewType(position) == VIEW_ORDER){
            convertView = mInflater.inflate(R.layout.item_order_detail, parent, false);

            TextView name = (TextView)convertView.findViewById(R.id.name);
            TextView value = (TextView)convertView.findViewById(R.id.value);
            Button btnPay = (Button)convertView.findViewById(R.id.btn_pay);

            name.setText(model.name);
            // The value is parsed as HTML, so server markup in it is rendered rather than shown as
            // text.
            value.setText(Html.fromHtml(model.value));
            name.setTypeface(mFontRobotoLight);
            btnPay.setTypeface(mFontRobotoLight);

            // The pay button appears only on the row named "Статус" whose value is "Ожидает
            // оплаты"; other order rows hide it.
            if (model.name.equals("Статус") && model.value.equals("Ожидает оплаты")) {
                btnPay.setVisibility(View.VISIBLE);
            }
            else {
                btnPay.setVisibility(View.GONE);
            }

            // The listener is attached on every order row, but a hidden button cannot be tapped.
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartListener.onClickPay();
                }
            });
        }
        else{
            // The title layout's root view is itself a TextView, so the cast on the next line
            // holds.
            convertView = mInflater.inflate(R.layout.title_order_detail, parent, false);
            ((TextView) convertView).setText(model.name);
        }

        return convertView;
    }
}
