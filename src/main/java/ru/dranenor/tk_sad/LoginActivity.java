/*
 * Hosts the login screen and signs in with the credentials the fragment passes through onAuth. The
 * is_vendor extra picks both the screen title and the fragment variant. onAuth shows a progress
 * dialog and calls the auth endpoint asynchronously. On success it clears the cart, stores the
 * session, sends the device token and opens a screen chosen by account type. On rejection or
 * failure it shows an error dialog built in advance. onPause dismisses the progress dialog so it
 * does not outlive the visible screen.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LoginActivity extends AbstractActivity implements LoginFragment.onCompleteAuth {
    /**
     * Set while a request is in flight and cleared in onPause; the callbacks check it for null
     * because the activity may have paused before the reply came.
     */
    private ProgressDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isVendor = getIntent().getBooleanExtra("is_vendor", false);
        if(isVendor)
            setTitle("\u041d\u043e\u0432\u044b\u0439 \u043f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a");
        else
            setTitle("\u0412\u043e\u0439\u0442\u0438");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.mLoadDialog != null){
            this.mLoadDialog.dismiss();
            this.mLoadDialog = null;
        }
    }

    @Override
    public void onAuth(final String login, String password) {
        // Blank or whitespace-only input returns silently, with no request and no message; the
        // untrimmed values are what gets sent below.
        if(login.trim().length() == 0 || password.trim().length() == 0)
            return;

        // A new service proxy is built from the shared client on each attempt.
        SystemApi mApi = ApiHttp.getInstance().getApi().create(SystemApi.class);
        this.mLoadDialog = ProgressDialog.show(this, null, "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430...", true);
        // The error dialog is prepared before the call, so each callback only sets a message and
        // shows it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438");
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mApi.auth(login,
                password,
                Helper.getSuperKey(this)).enqueue(new Callback<ResponseAuth>() {
            @Override
            public void onResponse(Response<ResponseAuth> response, Retrofit retrofit) {
                // Dismisses the dialog but keeps the reference; onPause is what clears the field.
                if(LoginActivity.this.mLoadDialog != null)
                    LoginActivity.this.mLoadDialog.dismiss();
                ResponseAuth auth = response.body();
                // A null body, as Retrofit gives for a non-success HTTP status, is treated like a
                // rejected login.
                if(auth != null && auth.status){
                    // The previous cart is cleared before the new session data is written.
                    Helper.deleteCart(LoginActivity.this);
                    //в sp сохраняем данные
                    Helper.writeAuth(LoginActivity.this, auth.key, auth.token, auth.type, login);
                    // Only type 3 accounts have their options stored separately.
                    if(auth.type == 3)
                        Helper.writeAuthData(LoginActivity.this, auth.options);
                    // Type 0 opens GlobalCatalogActivity, and every other type opens MainActivity.
                    Intent intent;
                    // свой переход на клиента
                    if(auth.type == 0)
                        intent = new Intent(LoginActivity.this, GlobalCatalogActivity.class);
                    else
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                    //отправляем токен устройства
                    Helper.updateDevice(LoginActivity.this, FirebaseInstanceId.getInstance().getToken());
                    // Marks the next screen's intent with a login flag; finish then removes this
                    // screen, so back does not return to it.
                    intent.putExtra("login", true);
                    startActivity(intent);
                    finish();
                }
                else {
                    builder.setMessage("\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u0430\u044f \u043f\u0430\u0440\u0430 \u043b\u043e\u0433\u0438\u043d/\u043f\u0430\u0440\u043e\u043b\u044c");
                    // Skips the dialog while the activity is finishing or destroyed, since a
                    // dialog needs a live window.
                    if (!isFinishing() && !isDestroyed()) builder.show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if(LoginActivity.this.mLoadDialog != null)
                    LoginActivity.this.mLoadDialog.dismiss();
                // With no connection, a connectivity message is shown; otherwise every failure is
                // reported as a network timeout, whatever its actual cause.
                if(!Helper.isConnect(LoginActivity.this)){
                    builder.setMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u043e\u0439\u0442\u0438 \u0438\u0437-\u0437\u0430 \u043f\u0440\u043e\u0431\u043b\u0435\u043c \u0441 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435\u043c. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0442\u0438.");
                    if (!isFinishing() && !isDestroyed()) builder.show();
                }
                else {
                    builder.setMessage("Превышено время ожидание сети.");
                    if (!isFinishing() && !isDestroyed()) builder.show();
                }
            }
        });
    }

    @Override
    protected AbstractFragment getFragment() {
        // Reads the same extra as onCreate, so the title and the fragment variant always agree.
        boolean isVendor = getIntent().getBooleanExtra("is_vendor", false);
        return LoginFragment.newInstance(isVendor);
    }

    @Override
    protected boolean isGuestAccess() {
        return true;
    }

    @Override
    public boolean isShowCartInfo() {
        return false;
    }
}
