/*
 * Validates and submits the registration form. RegisterFragment collects the fields and passes
 * them to onReg through the onCompleteReg interface. onReg checks the fields in a fixed order,
 * shows the message for the first rule that fails and stops there. Only when every check passes
 * does it post the same map to SystemApi.register with a progress dialog up. The reply either
 * clears the form and offers a jump to LoginActivity, shows the server's message, or falls back to
 * the shared HTTP error. mLoadDialog is shared by onReg, both callbacks and onPause.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RegisterActivity  extends AbstractActivity implements RegisterFragment.onCompleteReg {

    /**
     * Set when a request starts. onPause dismisses and nulls it, so a callback that arrives after
     * a pause skips the dismiss.
     */
    private ProgressDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Регистрация");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLoadDialog != null){
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    @Override
    public boolean isShowCartInfo(){
        return false;
    }

    @Override
    protected AbstractFragment getFragment() {
        return RegisterFragment.newInstance();
    }

    @Override
    protected boolean isGuestAccess(){
        return true;
    }

    @Override
    public void onReg(HashMap<String, String> params){
        // These keys must match the ones RegisterFragment puts into the map. When phone is
        // non-empty it already carries the "7" prefix.
        final String email = params.get("email"), name = params.get("name"), phone = params.get("phone"),
                pass = params.get("password"), confpass = params.get("password_repeat");
        // The required-field test uses raw lengths, so a password of only spaces passes here and
        // is caught by the trimmed-length check below.
        if (email.length() != 0 && name.length() != 0 && pass.length() != 0){
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                Helper.showError(this, "Введите корректный email");
                return;
            }
            // Phone is optional: an empty value skips validation, while a value such as
            // "79161234567" must pass Helper.isValidMobile.
            if (phone.trim().length() > 0 && !Helper.isValidMobile(phone)){
                Helper.showError(this, "Введите корректный номер телефона");
                return;
            }
            // Trimmed length counts, so " ab " fails with length 2 even though its raw length is
            // 4.
            if (pass.trim().length() < 4) {
                Helper.showError(this,"Пароль должен быть не меньше 4 символов");
                return;
            }
            if (!pass.equals(confpass)){
                Helper.showError(this,"Введеные пароли не совпадают");
                return;
            }

            SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);
            // The dialog is indeterminate and stays up until a callback or onPause dismisses it.
            mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);
            service.register(Helper.getSuperKey(RegisterActivity.this), params).enqueue(new Callback<ResponseStatus>() {
                @Override
                public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                    if (mLoadDialog != null)
                        mLoadDialog.dismiss();
                    // A null body (an HTTP error status) is handled as a failure.
                    final ResponseStatus res = response.body();
                    // There are three outcomes: success, a rejected reply whose message is shown
                    // as is, or a null body. A rejected reply with an empty message only closes
                    // the progress dialog and shows nothing else.
                    if (res != null && res.status) {
                        // cleanForm writes to the fragment's views, so it runs only while the
                        // fragment is attached.
                        if (mFragment.isAdded()) ((RegisterFragment)mFragment).cleanForm();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                        builder.setCancelable(true);
                        builder.setPositiveButton("Авторизоваться", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                Helper.goActivity(RegisterActivity.this, intent);
                            }
                        });
                        builder.setMessage("Теперь Вы можете авторизироваться!");
                        // Showing a dialog on a finishing or destroyed activity fails, so in that
                        // case the success prompt is skipped.
                        if (!isFinishing() && !isDestroyed()) builder.show();
                    } else if (res != null && res.message.length() > 0)
                        Helper.showError(RegisterActivity.this, res.message);
                    else if (res == null)
                        onFailure(null);
                }
                @Override
                public void onFailure(Throwable t) {
                    if (mLoadDialog != null)
                        mLoadDialog.dismiss();
                    // The shared error dialog: no connection, or otherwise a timeout.
                    httpError();
                }
            });
        }
        else
            Helper.showError(this,"Заполните обязательные поля: Email, Имя, Пароль");
    }
}
