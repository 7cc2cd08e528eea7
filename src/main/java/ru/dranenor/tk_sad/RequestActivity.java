/*
 * Validates and submits the question form. RequestFragment gathers email, name, phone and message
 * and calls onReguest through the onSend interface. onReguest checks the required fields, email
 * format and the optional phone, stopping at the first failure with a message. It then posts the
 * map to SystemApi.request behind a progress dialog. Success clears the form and shows a thank-you
 * dialog. A rejected reply shows its message, and a null body goes to the shared HTTP error.
 * mLoadDialog is shared by onReguest, both callbacks and onPause.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RequestActivity extends AbstractActivity implements RequestFragment.onSend {

    /**
     * Set when a request starts. onPause dismisses and nulls it, so later callbacks skip the
     * dismiss.
     */
    private ProgressDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Задать вопрос");
    }

    @Override
    protected AbstractFragment getFragment() {
        return RequestFragment.newInstance();
    }

    /**
     * Builds an explicit intent for opening this screen from elsewhere.
     */
    public static Intent getMyIntent(Context context) {
        return new Intent(context, RequestActivity.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLoadDialog != null)
            mLoadDialog.dismiss();
        // Nulled unconditionally, so any callback that arrives after the pause finds nothing to
        // dismiss.
        mLoadDialog = null;
    }

    @Override
    protected boolean isGuestAccess(){
        return true;
    }

    @Override
    public void onReguest(HashMap<String, String> params){
        // These keys come from RequestFragment: text is the message body, and phone already has
        // the "7" prefix when non-empty.
        final String email = params.get("email"), name = params.get("name"), phone = params.get("phone"),
                text = params.get("text");
        // Email, name and message are required; the phone is optional.
        if (email.length() != 0 && name.length() != 0 && text.length() != 0){
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                Helper.showError(this, "Введите корректный email");
                return;
            }
            // A non-empty phone is matched against the platform's general Patterns.PHONE, not
            // Helper.isValidMobile as on registration.
            if (phone.trim().length() > 0 && !Patterns.PHONE.matcher(phone).matches()){
                Helper.showError(this, "Введите корректный номер телефона");
                return;
            }

            SystemApi service = ApiHttp.getInstance().getApi().create(SystemApi.class);
            // The dialog is indeterminate and is closed by either callback or by onPause.
            mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);
            service.request(Helper.getSuperKey(RequestActivity.this), params).enqueue(new Callback<ResponseStatus>() {
                @Override
                public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                    if (mLoadDialog != null)
                        mLoadDialog.dismiss();
                    final ResponseStatus res = response.body();
                    // Success, a rejected reply with a message, or a null body. A rejected reply
                    // with an empty message only closes the progress dialog.
                    if (res != null && res.status) {
                        // cleanForm needs the fragment's views, so it runs only while the fragment
                        // is attached.
                        if (mFragment.isAdded()) ((RequestFragment)mFragment).cleanForm();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestActivity.this);
                        builder.setCancelable(true);
                        // OK only closes the dialog; the form was already cleared above.
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setTitle("Спасибо за Ваш вопрос");
                        builder.setMessage("Мы ответим на него как можно скорее!");
                        builder.show();
                    } else if (res != null && res.message.length() > 0)
                        Helper.showError(RequestActivity.this, res.message);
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
            Helper.showError(this,"Заполните обязательные поля: Email, Имя, Сообщение");
    }
}
