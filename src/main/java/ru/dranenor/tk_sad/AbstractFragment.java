/*
 * Base for screens hosted by an AbstractActivity. On creation it reads the saved super key,
 * catalog token and authorization type. When the view is ready, it either loads data at once or
 * first has the server check the keys. That check, writeTokens, copies the server's keys into the
 * fragment, the activity and the saved options. It then calls loadData and tells the activity the
 * tokens are ready. Subclasses supply loadData; two helpers show a guest prompt at most once a day
 * and a welcome dialog.
 */
package ru.dranenor.tk_sad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class AbstractFragment extends Fragment {
    //Активити.
    protected AbstractActivity mActivity;

    //Для дополнительных аунтификационных данных.
    protected String mToken;
    protected String mSuperKey;


    /**
     * Authorization type: writeTokens sets it to 0 when the server confirms the saved keys and to
     * -1 when it returns different ones.
     */
    protected int mUserType;

    //Загрузка фрагмента.
    protected abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Активити.
        mActivity = (AbstractActivity) getActivity();

        //Получение дополнительных аунтификационных данных.
        mSuperKey = Helper.getSuperKey(mActivity);
        // mActivity must be set first, because every Helper read here uses it as the context.
        mToken = Helper.getToken(mActivity);

        mUserType = Helper.getType(mActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the "app_create" option exists, loading waits for the token check, which calls
        // loadData itself on success.
        super.onViewCreated(view, savedInstanceState);

        //Запись токенов и типов авторизации в фоновом режиме.
        if (Helper.getOption(mActivity, "app_create") != null) {
            // The flag is removed before the request, so only the first view created after it was
            // set runs the check.
            Helper.delOption(mActivity, "app_create");
            writeTokens();
        }
        else loadData();

    }

    //Записать туда токены.
    private int mCountFailed = 0;
    private Handler mHandler = new Handler();
    /**
     * Sends the saved keys for checking and retries on failure. A false status and a network error
     * both raise mCountFailed, so they count toward the same limits.
     */
    protected void writeTokens() {
        //Запрос на проверку текущих токенов.
        final Call<ResponseKeys> call = ApiHttp.getInstance().getApi().create(SystemApi.class).checkKeys(mSuperKey, mToken);
        call.enqueue(new Callback<ResponseKeys>() {
            @Override
            public void onResponse(Response<ResponseKeys> response, Retrofit retrofit) {
                ResponseKeys result = response.body();
                // Status true means the keys were accepted; the shop phone is saved before the
                // keys are compared.
                if (result != null && result.status) {
                    //Телефон заведения.
                    Helper.setShopPhone(mActivity, result.phone);
                    //Если токены не изменились.
                    if (result.catalog_key.equals(mToken) && result.super_key.equals(mSuperKey)) {
                        //Перезаписать токены, тип авторизации 0.
                        Helper.writeTokens(mActivity, result.super_key, result.catalog_key);
                        mUserType = 0;
                        mActivity.mType = 0;
                    }
                    else {
                        //Записать новые токены, тип авторизации -1.
                        Helper.writeAuth(mActivity, result.super_key, result.catalog_key, -1, Helper.getLogin(mActivity));
                        // The new keys are saved together with the login already stored, so the
                        // login survives the key change.
                        mUserType = -1;
                        mActivity.mType = -1;
                    }

                    // The fragment and activity fields take the server's keys, so loadData below
                    // uses them.
                    mToken = result.catalog_key;
                    mSuperKey = result.super_key;

                    mActivity.mToken = result.catalog_key;
                    mActivity.mSuperKey = result.super_key;

                    //Загрузка фрагмента.
                    loadData();

                    //Токены обновлены, записаны.
                    mActivity.fragmentCreatedTokens();

                    // The current Firebase instance token is passed on to update the device record
                    // used for notifications.
                    String FCMToken = FirebaseInstanceId.getInstance().getToken();
                    //Обновить информацию о уведомлениях.
                    Helper.updateDevice(mActivity, FCMToken);


                }
                else if (result != null) {
                    mCountFailed++;
                    mActivity.httpResFalse(result.code, result.message);

                    // A rejected request is sent again at once while the shared count is at most
                    // three; after that only the error report remains.
                    if (mCountFailed <= 3)
                        writeTokens();
                }
                else onFailure(null);
            }

            @Override
            public void onFailure(Throwable t) {
                mCountFailed++;
                // Retry by count: at counts 1 to 3 with a connection, retry at once; otherwise, up
                // to a count of 5, retry after 5000 ms; above 5, stop. For example, a third
                // failure offline waits 5 seconds, and a sixth failure sends nothing.
                mActivity.httpError();

                //Пока неудачных попыток не больше трёх и интернет есть, повторить сразу.
                if (mCountFailed <= 3 && Helper.isConnect(mActivity))
                    writeTokens();
                else if (mCountFailed <= 5){
                    //Повторить через 5 секунд.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeTokens();
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Returns true only when it shows the dialog. It returns false for an authorized user, or when
     * the dialog was shown less than 86400 seconds ago.
     */
    protected boolean showDialogGuest(View.OnClickListener cleanListen) {
        boolean result = false;
        if (mActivity.isAuth(false)) return result;

        long date = System.currentTimeMillis() / 1000;

        String dateStr = Long.toString(date);

        // With no saved time the default is now, so the difference is 0; the null check below
        // keeps that from counting as a recent showing.
        long lastDate = Long.parseLong(Helper.getOption(mActivity, "show_guest", dateStr));

        long dateDiff = date - lastDate;

        // Example: saved 1000 and now 87000 give 86000, which is under 86400, so nothing shows; at
        // 87400 the dialog appears again.
        if (dateDiff < 86400 && Helper.getOption(mActivity, "show_guest") != null) return result;

        Typeface mfontRoboto = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Light.ttf");

        final Dialog dialog = new Dialog(mActivity, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_guest);

        LinearLayout wrap = (LinearLayout) dialog.findViewById(R.id.wrap);
        ArrayList<View> textViews = Helper.getViewsByTag(wrap, "text_light");
        for (View view : textViews) {
            ((TextView) view).setTypeface(mfontRoboto);
        }

        LinearLayout button_open = (LinearLayout) dialog.findViewById(R.id.button_auth);
        LinearLayout button_clean = (LinearLayout) dialog.findViewById(R.id.button_clean);
        button_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Helper.goActivity(mActivity, new Intent(mActivity, LoginActivity.class));
            }
        });

        // The decline button and cancelling both call cleanListen; on cancel it gets a null view,
        // so the listener must not rely on its argument.
        button_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cleanListen.onClick(v);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cleanListen.onClick(null);
            }
        });

        dialog.show();

        // The time is saved after showing, in Unix seconds, which restarts the one-day window.
        Helper.setOption(mActivity, "show_guest", dateStr);

        result = true;
        return result;
    }

    protected void showHelloDialog() {
        Typeface mfontRoboto = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Light.ttf");

        final Dialog dialog = new Dialog(mActivity, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hello);

        LinearLayout wrap = (LinearLayout) dialog.findViewById(R.id.wrap);
        ArrayList<View> textViews = Helper.getViewsByTag(wrap, "text_light");
        for (View view : textViews) {
            ((TextView) view).setTypeface(mfontRoboto);
        }

        TextView send_line = (TextView) dialog.findViewById(R.id.send_line);
        send_line.setText(Html.fromHtml("- Отправка груза после оплаты <b>от 1 до 10 рабочих дней.</b>"));

        LinearLayout button_open = (LinearLayout) dialog.findViewById(R.id.button_request);
        Button button_clean = (Button) dialog.findViewById(R.id.button_clean);

        button_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Helper.goActivity(mActivity, RequestActivity.getMyIntent(mActivity));
            }
        });

        button_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // "show_hello" is set to "true" on each call, recording that the welcome dialog was shown.
        Helper.setOption(mActivity, "show_hello", "true");
    }

}
