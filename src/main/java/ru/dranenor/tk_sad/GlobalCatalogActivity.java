/*
 * Runs the catalog home screen that guests may open: it hosts GlobalCatalogFragment and answers
 * that fragment's load, error and product-click callbacks. On creation it may refresh the cart
 * after a login or report a notification. Unless MyApplication.showedWaitOrders is already set, it
 * asks the server for pending orders and lists them in a dialog where each can be cancelled or
 * paid. Statistics sending waits behind a privacy dialog whose acceptance is kept in the "data"
 * preferences. Any activity result carrying data is sent as a QR code and answered with a bonus
 * dialog, and load or request errors go to the fragment's failure block rather than a popup.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.yandex.metrica.YandexMetrica;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Response;
import retrofit.Retrofit;

public class GlobalCatalogActivity extends AbstractActivity implements GlobalCatalogFragment.onCompleteLoading, TabCatalogFragment.onEvents {

    /**
     * The wait-orders dialog is kept in a field so the delete callback can cancel it once its list
     * is empty, and so the close button can dismiss it.
     */
    private AlertDialog mDialogWaitOrders;
    /**
     * Progress dialog for the QR request. onPause clears it, and the callbacks check it for null
     * before dismissing because they may arrive after a pause.
     */
    private ProgressDialog mLoadDialog;
    /**
     * Privacy dialog. It stays non-null until accepted, which lets onResume show it again after
     * onPause dismissed it.
     */
    private AlertDialog dialogPrivacy = null;

    @Override
    protected boolean isGuestAccess() {
        return true;
    }

    @Override
    protected AbstractFragment getFragment() {
        return GlobalCatalogFragment.newInstance();
    }

    @Override
    protected boolean isBackSupport() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // A "login" extra refreshes the cart for the current token. Otherwise a "notify" extra
        // passes its "guid" to Helper.pushStatus with the value 3. At most one of the two branches
        // runs.
        if (intent != null && intent.getBooleanExtra("login",false)) {
            updateCartInfo(mToken);
        }
        else if(intent != null && intent.getBooleanExtra("notify",false)){
            Helper.pushStatus(this, intent.getStringExtra("guid"), 3);
        }

        // The flag is set only after the dialog is actually shown, so an empty or failed response
        // lets a later onCreate ask again.
        if(!MyApplication.showedWaitOrders) sendRequestWaitOrders();

        // Statistics sending is switched on here only when the dialog was accepted before. On a
        // first run, the accept button switches it on instead.
        if(isNeedShowPrivacyDialog()){
            showDialogPrivacy();
        }
        else{
            YandexMetrica.setStatisticsSending(getApplicationContext(), true);
        }
    }

    /**
     * Defaults to true, so the dialog shows on every launch until setNeedShowPrivacyDialog(false)
     * has been stored.
     */
    private Boolean isNeedShowPrivacyDialog(){
        SharedPreferences sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        return sharedPreferences.getBoolean("show_dialog_privacy", true);
    }

    private void setNeedShowPrivacyDialog(Boolean b){
        SharedPreferences sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_dialog_privacy", b);
        editor.apply();
    }

    private void showDialogPrivacy() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy,null);
        final int HEIGHT = 250; //dp
        // The terms scroll area gets the screen height less 250 dp, which leaves that much of the
        // screen for the rest of the dialog.
        int height = Helper.getScreenSize(this).y - Helper.dpToPx(this, HEIGHT);

        final CheckBox acceptCheckbox = (CheckBox) view.findViewById(R.id.acceptCheckbox);
        final Button btnPrivacy = (Button) view.findViewById(R.id.btnPrivacy);
        final Button btnAccept = (Button) view.findViewById(R.id.btnAccept);
        final ScrollView scrollTerms = (ScrollView) view.findViewById(R.id.scrollTerms);
        // Keeps the accept button in step with the checkbox: ticking it enables accept, and
        // unticking disables it again.
        acceptCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                btnAccept.setEnabled(acceptCheckbox.isChecked());
            }
        });
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setToolbarColor(ContextCompat.getColor(GlobalCatalogActivity.this, R.color.colorPrimary)).build();
                customTabsIntent.launchUrl(GlobalCatalogActivity.this, Uri.parse("https://shop.example/privacy-policy"));
            }
        });

        // The height is written into the existing layout params before the dialog is shown, so the
        // first layout pass already uses it.
        ViewGroup.LayoutParams lp = scrollTerms.getLayoutParams();
        lp.height = height;

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field before storing the flag keeps onResume from showing an
                // accepted dialog again.
                dialogPrivacy.dismiss();
                dialogPrivacy = null;
                YandexMetrica.setStatisticsSending(getApplicationContext(), true);
                setNeedShowPrivacyDialog(false);
            }
        });
        // The dialog is not cancelable, so back or an outside tap cannot close it; only the accept
        // button can.
        dialogPrivacy = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        dialogPrivacy.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause dismisses the dialog but keeps the field set, so here it comes back on every
        // resume until it is accepted.
        if(dialogPrivacy != null){
            dialogPrivacy.show();
        }
    }

    @Override
    public void fragmentCreatedTokens() {
        super.fragmentCreatedTokens();
        // Once the fragment has its tokens, the cart is refreshed with mToken.
        updateCartInfo(mToken);
    }

    @Override
    protected void showCartInfo() {
        super.showCartInfo();
        // Rebuilds the menu so that onPrepareOptionsMenu reads the cart cost again for the cart
        // item.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed and dropped so the QR callbacks, which check for null, do not
        // touch a dialog that belongs to a paused screen.
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
        if(dialogPrivacy != null) dialogPrivacy.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Signed-in users and guests get different menus. onOptionsItemSelected handles
        // action_auth and action_cabinet from either of them.
        if(isAuth(false))  getMenuInflater().inflate(R.menu.menu_global_catalog_user, menu);
        else getMenuInflater().inflate(R.menu.menu_global_catalog_guest, menu);
        return true;
    }

    private void sendRequestWaitOrders() {
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        // A failed request is ignored and simply leaves the shown flag unset.
        api.getWaitOrders(mToken).enqueue(new retrofit.Callback<ResponseWaitOrders>() {
            @Override
            public void onResponse(Response<ResponseWaitOrders> response, Retrofit retrofit) {
                ResponseWaitOrders data = response.body();
                // Nothing is shown when the body is missing, the status is false, the order title
                // is empty or the activity is finishing.
                if (data != null && data.status && !data.order.title.isEmpty() && !isFinishing()) {
                    showDialogWaitOrders(data.order);
                    MyApplication.showedWaitOrders = true;
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void sendRequestDelWaitOrder(final WaitOrderEntity.Order el, final ViewGroup list_orders) {
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        // Sends the cancel for this order id. The view to remove is found through the order object
        // that showDialogWaitOrders set as the row's tag.
        api.cancelWaitOrder(mToken, el.order_id).enqueue(new retrofit.Callback<ResponseStatus>() {
            @Override
            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                ResponseStatus data = response.body();
                if (data != null && data.status) {
                    // Removes the row of the cancelled order (tagged with it).
                    list_orders.removeView(list_orders.findViewWithTag(el));
                    // Cancelling the dialog after its last row is removed means an empty list is
                    // never left open.
                    if (list_orders.getChildCount() == 0) mDialogWaitOrders.cancel();
                } else if (data != null) {
                    // A status-false answer is reported through the base httpResFalse with its
                    // code and message; a missing body does nothing.
                    httpResFalse(data.code, data.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The plain error dialog: this screen's own httpError would hide the loaded tabs.
                GlobalCatalogActivity.super.httpError();
            }
        });
    }

    /**
     * Builds one row per entry of order.list. Each row shows the sum, a delete button that asks
     * for confirmation first, and a pay button that opens the payment link for that order id.
     */
    private void showDialogWaitOrders(WaitOrderEntity order) {
        Typeface fontMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface fontLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        final LayoutInflater inflater = getLayoutInflater();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View view = inflater.inflate(R.layout.dialog_wait_orders, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        Button closeDialog = (Button) view.findViewById(R.id.btn_close);
        final ViewGroup list_orders = (ViewGroup) view.findViewById(R.id.list_orders);

        for (final WaitOrderEntity.Order el : order.list) {
            View include_order = inflater.inflate(R.layout.item_wait_order, null);
            TextView number = (TextView) include_order.findViewById(R.id.number);
            TextView cost = (TextView) include_order.findViewById(R.id.cost);
            ImageButton del = (ImageButton) include_order.findViewById(R.id.btn_delete);
            Button buy = (Button) include_order.findViewById(R.id.btn_buy);
            // The tag lets sendRequestDelWaitOrder find and remove this exact row.
            include_order.setTag(el);

            cost.setText("Сумма: " + el.summ + "\u20BD");
            buy.setTypeface(fontMedium);

            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogConfirm(el, list_orders);
                }
            });
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.openLink(GlobalCatalogActivity.this, "https://shop.example/to_pay_order?order=" + el.order_id);
                }
            });

            // Products in medium font, "№" with the order number in the primary color
            SpannableString builderTitle = new SpannableString("№" + el.order_id + "  -  " + el.prods);
            // Example: order_id 123 puts "№123  -  ", 9 characters, before the products. Since 6 +
            // 3 = 9, the medium span starts exactly at the products and ends after them. The color
            // span runs from 0 to 4 and so covers "№123".
            builderTitle.setSpan(new TypefaceSpan("sans-serif-medium"), 6 + Long.toString(el.order_id).length(), (6 + Long.toString(el.order_id).length() + el.prods.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
            builderTitle.setSpan(new ForegroundColorSpan(colorPrimary), 0, (1 + Long.toString(el.order_id).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            number.setText(builderTitle);
            list_orders.addView(include_order);
        }

        title.setTypeface(fontMedium);
        closeDialog.setTypeface(fontLight);

        builder.setView(view);
        mDialogWaitOrders = builder.create();
        // The window is laid out after create so the dialog spans the full width and is centred
        // vertically.
        mDialogWaitOrders.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        mDialogWaitOrders.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogWaitOrders.dismiss();
            }
        });
        mDialogWaitOrders.show();
    }

    /**
     * Only "Да" sends the cancel request. "Нет" just closes this confirmation and leaves the list
     * unchanged.
     */
    private void showDialogConfirm(final WaitOrderEntity.Order el, final ViewGroup list_orders) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Подтвердите действие");
        builder.setMessage("Вы действительно хотите отменить заказ - #" + el.order_id);
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendRequestDelWaitOrder(el, list_orders);
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying data is handled, whatever its requestCode or resultCode; the "code"
        // extra is the value that gets sent.
        if (data != null) {
            // 0 is the class used when the scanned code is not JSON with "class" and "val".
            int classQR = 0;
            String value = data.getStringExtra("code");
            // JSON with "class" and "val" sends that class and the inner value. Anything else
            // sends the whole string with class 0. If "class" parses but "val" fails, value is
            // still the raw string.
            try {
                JSONObject jsonObject = new JSONObject(value);
                classQR = jsonObject.getInt("class");
                value = jsonObject.getString("val");
            } catch (JSONException e) {
                e.printStackTrace();
                classQR = 0;
            }

            // The progress dialog has no cancel of its own here and stays until one of the
            // callbacks dismisses it.
            mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);
            SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
            final LayoutInflater inflater = getLayoutInflater();
            final Context context = this;
            api.setQRCode(mToken, classQR, value).enqueue(new retrofit.Callback<ResponseQRCode>() {
                @Override
                public void onResponse(Response<ResponseQRCode> response, Retrofit retrofit) {
                    if (mLoadDialog != null) mLoadDialog.dismiss();

                    ResponseQRCode data = response.body();
                    // A missing body or a finishing activity only closes the progress dialog and
                    // shows nothing else.
                    if (data != null) {
                        if (!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            View dialogView = inflater.inflate(R.layout.dialog_response_qr, null);
                            ImageView image = (ImageView) dialogView.findViewById(R.id.image);
                            TextView title = (TextView) dialogView.findViewById(R.id.title);
                            TextView message = (TextView) dialogView.findViewById(R.id.message);
                            Button button = (Button) dialogView.findViewById(R.id.button);
                            builder.setView(dialogView);
                            title.setText(data.message);
                            // Status true shows the bonus text with a thanks button. Status false
                            // hides the message line, so only the server's message shows, as the
                            // title.
                            if (data.status) {
                                message.setText(data.bonus);
                                image.setImageResource(R.drawable.ic_bonus_true);
                                message.setVisibility(View.VISIBLE);
                                button.setText("Спасибо");
                            } else {
                                message.setVisibility(View.GONE);
                                image.setImageResource(R.drawable.ic_bonus_false);
                                button.setText("Ок");
                            }
                            final AlertDialog dialog = builder.show();
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (mLoadDialog != null) mLoadDialog.dismiss();
                    // This calls this screen's own httpError, so a failed QR request shows the
                    // fragment's failure block.
                    httpError();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_auth) {
            Intent intent = new Intent(this, LoginActivity.class);
            Helper.goActivity(this, intent);
            return true;
        }
        // action_cabinet opens MainActivity for any mType other than 0, 3 and 4, and
        // ProfileActivity for 0. For 3 and 4 it falls through to the base handler.
        if (id == R.id.action_cabinet && mType != 3 && mType != 4 && mType != 0) {
            Intent intent = new Intent(this, MainActivity.class);
            Helper.goActivity(this, intent);
            return true;
        }
        if (id == R.id.action_cabinet && mType == 0) {
            Intent intent = new Intent(this, ProfileActivity.class);
            Helper.goActivity(this, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onError() {
        // Load errors from the fragment come through here into the override below.
        httpError();
    }

    @Override
    protected void httpError() {
        // Replaces the base error handling with the fragment's failure block; nothing is shown if
        // there is no fragment.
        if(mFragment != null) ((GlobalCatalogFragment)mFragment).showBlockFailed();
    }

    @Override
    public void onResFalse(int code, String message) {
        // Without a fragment, the base httpResFalse reports the code and message instead.
        if(mFragment != null) ((GlobalCatalogFragment)mFragment).showBlockFailed();
        else httpResFalse(code, message);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_cart);
        if (item != null) {
            double sum = Helper.getCartCost(this);
            // With a cart cost of 0 the item is disabled and its icon dimmed to alpha 50;
            // otherwise it is enabled at a fully opaque 255.
            if (sum != 0) {
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            } else {
                item.setEnabled(false);
                item.getIcon().setAlpha(50);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClickProduct(ProductEntity el) {
        // A null product is ignored. Otherwise ProductActivity receives its id, its name and a
        // guest flag of true.
        if(el == null) return;

        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("product_id", el.id);
        intent.putExtra("is_guest", true);
        intent.putExtra("product_name", el.name);
        Helper.goActivity(this, intent);
    }
}
