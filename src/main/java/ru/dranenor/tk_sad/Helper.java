package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Static helpers of the app. Session, cart totals, options and the shop phone live in the
 * SharedPreferences file "data"; the order form lives in its own file "order".
 */
public class Helper {

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private static SharedPreferences order(Context c) {
        return c.getSharedPreferences("order", Context.MODE_PRIVATE);
    }

    //Авторизация.
    public static void writeAuth(Context c, String superKey, String token, int type, String login) {
        prefs(c).edit().putString("super_key", superKey).putString("token", token)
                .putInt("type", type).putString("login", login).apply();
    }

    // Same keys from check_keys: the tokens are rewritten and the type becomes 0.
    public static void writeTokens(Context c, String superKey, String catalogKey) {
        prefs(c).edit().putString("super_key", superKey).putString("token", catalogKey)
                .putInt("type", 0).apply();
    }

    public static String getToken(Context c) {
        return prefs(c).getString("token", null);
    }

    public static String getSuperKey(Context c) {
        return prefs(c).getString("super_key", null);
    }

    public static String getLogin(Context c) {
        return prefs(c).getString("login", null);
    }

    // -1 (guest) when nothing is stored.
    public static int getType(Context c) {
        return prefs(c).getInt("type", -1);
    }

    public static void deleteAuth(Context c) {
        prefs(c).edit().remove("super_key").remove("token").remove("type").remove("login")
                .remove("auth_data").apply();
    }

    public static void writeAuthData(Context c, Set<String> options) {
        prefs(c).edit().putStringSet("auth_data", options).apply();
    }

    public static Set<String> getAuthData(Context c) {
        return prefs(c).getStringSet("auth_data", null);
    }

    //Корзина.
    public static void updateCartTotal(Context c, int count, int cost) {
        prefs(c).edit().putInt("cart_count", count).putInt("cart_cost", cost).apply();
    }

    public static int getCartCount(Context c) {
        return prefs(c).getInt("cart_count", 0);
    }

    public static int getCartCost(Context c) {
        return prefs(c).getInt("cart_cost", 0);
    }

    // Only the totals; the saved order form is kept.
    public static void deleteCart(Context c) {
        prefs(c).edit().remove("cart_count").remove("cart_cost").apply();
    }

    //Настройки.
    public static String getOption(Context c, String key) {
        return prefs(c).getString(key, null);
    }

    public static String getOption(Context c, String key, String def) {
        return prefs(c).getString(key, def);
    }

    public static void setOption(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).apply();
    }

    public static void delOption(Context c, String key) {
        prefs(c).edit().remove(key).apply();
    }

    //Данные формы заказа. Null удаляет поле.
    public static void writeOrderField(Context c, String key, String value) {
        if (value == null) order(c).edit().remove(key).apply();
        else order(c).edit().putString(key, value).apply();
    }

    public static void writeOrderData(Context c, HashMap<String, String> data) {
        SharedPreferences.Editor editor = order(c).edit();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (e.getValue() == null) editor.remove(e.getKey());
            else editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    public static HashMap<String, String> getOrderData(Context c) {
        HashMap<String, String> data = new HashMap<>();
        for (Map.Entry<String, ?> e : order(c).getAll().entrySet())
            data.put(e.getKey(), (String) e.getValue());
        return data;
    }

    //Телефон магазина.
    public static void setShopPhone(Context c, String phone) {
        prefs(c).edit().putString("shop_phone", phone).apply();
    }

    // Digits only, "+7" for an 11-digit Russian number: +79001234567.
    public static String getLinkShopPhone(Context c) {
        String digits = prefs(c).getString("shop_phone", "").replaceAll("[^0-9]", "");
        return digits.replaceFirst("^[78](\\d{10})$", "+7$1");
    }

    // +7 (900) 123-45-67 for an 11-digit Russian number, else the stored text.
    public static String getQuoteShopPhone(Context c) {
        String phone = prefs(c).getString("shop_phone", "").replaceAll("[$\\\\]", "");
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.matches("[78]\\d{10}"))
            return digits.replaceFirst("^.(\\d{3})(\\d{3})(\\d{2})(\\d{2})$", "+7 ($1) $2-$3-$4");
        return phone;
    }

    //Запросы к серверу, результат не нужен.
    private static final Callback<ResponseStatus> IGNORE = new Callback<ResponseStatus>() {
        @Override
        public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {

        }
        @Override
        public void onFailure(Throwable t) {

        }
    };

    // The device guid is a UUID created once per install.
    public static void updateDevice(Context c, String token) {
        String guid = prefs(c).getString("device_guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs(c).edit().putString("device_guid", guid).apply();
        }
        SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);
        service.updateDevice(getSuperKey(c), guid, token).enqueue(IGNORE);
    }

    public static void pushStatus(Context c, String guid, int status) {
        SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);
        service.pushStatus(getSuperKey(c), guid, status).enqueue(IGNORE);
    }

    //Интерфейс.
    public static void goActivity(Activity a, Intent intent) {
        a.startActivity(intent);
    }

    public static void openLink(Context c, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(c, R.color.colorPrimary)).build();
        customTabsIntent.launchUrl(c, Uri.parse(url));
    }

    public static void showError(Context c, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Ошибка");
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setMessage(Html.fromHtml(message));

        if (!(c instanceof Activity) || !((Activity) c).isFinishing())
            builder.show();
    }

    public static int dpToPx(Context c, int dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    public static Point getScreenSize(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    // The first scrolling container below the parent, depth first, or null.
    public static ViewGroup findScrollView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ScrollView || child instanceof NestedScrollView || child instanceof AbsListView
                    || child instanceof RecyclerView || child instanceof ViewPager)
                return (ViewGroup) child;
            if (child instanceof ViewGroup) {
                ViewGroup found = findScrollView((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Descendants whose tag equals the given one, in layout order.
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (tag.equals(child.getTag())) views.add(child);
            if (child instanceof ViewGroup) views.addAll(getViewsByTag((ViewGroup) child, tag));
        }
        return views;
    }

    // Drops every character the regex matches from the typed or pasted text.
    private static InputFilter dropFilter(final String regex) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                String kept = text.replaceAll(regex, "");
                return kept.length() == text.length() ? null : kept;
            }
        };
    }

    public static void disableSpace(EditText input) {
        InputFilter[] old = input.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = dropFilter("\\s");
        input.setFilters(filters);
    }

    // The field keeps the raw 10 local digits; the "+7" label is drawn over its start.
    public static void maskPhoneControl(final EditText input, final TextView label, final int padWithLabel, final int padWithoutLabel) {
        input.setFilters(new InputFilter[]{dropFilter("[^0-9]"), new InputFilter.LengthFilter(10)});
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                toggleLabelPhone(input, label, hasFocus, padWithLabel, padWithoutLabel);
            }
        });
        toggleLabelPhone(input, label, input.hasFocus(), padWithLabel, padWithoutLabel);
    }

    // The label shows while the field is active or filled.
    public static void toggleLabelPhone(EditText input, TextView label, boolean active, int padWithLabel, int padWithoutLabel) {
        boolean show = active || input.getText().length() > 0;
        label.setVisibility(show ? View.VISIBLE : View.GONE);
        input.setPadding(show ? padWithLabel : padWithoutLabel, input.getPaddingTop(), input.getPaddingRight(), input.getPaddingBottom());
    }

    // A null url or a failed load shows noimage.
    public static void loadImage(Context c, String url, ImageView view) {
        Glide.with(c).load(url).error(R.drawable.noimage).into(view);
    }

    public static void loadImageAnim(Context c, String url, ImageView view, AVLoadingIndicatorView loader) {
        loadImageAnim(Glide.with(c), url, view, loader);
    }

    public static void loadImageAnim(Fragment f, String url, ImageView view, AVLoadingIndicatorView loader) {
        loadImageAnim(Glide.with(f), url, view, loader);
    }

    private static void loadImageAnim(RequestManager glide, String url, ImageView view, final AVLoadingIndicatorView loader) {
        loader.setVisibility(View.VISIBLE);
        glide.load(url).error(R.drawable.noimage).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loader.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loader.setVisibility(View.GONE);
                return false;
            }
        }).into(view);
    }

    public static String getVersion(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    //Проверки.
    public static boolean isConnect(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // "7" and 10 local digits.
    public static boolean isValidMobile(String phone) {
        return phone.matches("7\\d{10}");
    }

    public static boolean isNumeric(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String readTextFile(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) != -1; )
                out.write(buf, 0, n);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
