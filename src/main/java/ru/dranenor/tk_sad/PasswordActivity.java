/*
 * Handles the password reminder screen. PasswordFragment calls back onPass with an email address,
 * which is validated and then sent through Retrofit's SystemApi.password together with
 * Helper.getSuperKey. A progress dialog covers the request. A successful status shows a message
 * dialog whose dismissal or cancellation moves to GlobalCatalogActivity; otherwise the server
 * message or a connection error is shown.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PasswordActivity extends AbstractActivity implements PasswordFragment.onCompletePass {
	
	/**
	 * Shown while the request is in flight; onPause dismisses and clears it so the dialog does not
	 * outlive the visible activity.
	 */
	private ProgressDialog mLoadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("Напомнить пароль");
    }
    
    @Override
	public void onPause() {
		super.onPause();
        // Once this sets the field to null, the request callbacks' null checks skip their own
        // dismiss.
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
	}

    @Override
    protected AbstractFragment getFragment() {
        return PasswordFragment.newInstance();
    }

	@Override
	public boolean isShowCartInfo() {
		return false;
	}

	@Override
	protected boolean isGuestAccess() {
		return true;
	}

	@Override
	public void onPass(String email) {
		// An invalid address returns before any dialog or network call is made.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Helper.showError(this, "Введите корректный email");
			return;		
		}

        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);
        // The final true makes the progress dialog indeterminate, since the request has no
        // measurable progress.
        mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);

        Call<ResponseStatus> call = api.password(Helper.getSuperKey(this), email);
        // enqueue runs the request asynchronously, so onPass returns right away and the outcome
        // arrives in one of the two callbacks.
        call.enqueue(new Callback<ResponseStatus>() {

            @Override
            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                // The field may already be null if onPause ran while the request was pending.
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }

                // body() is null for an unsuccessful HTTP response, so neither branch below runs
                // and the user sees no message.
                ResponseStatus answer = response.body();

                if (answer != null && answer.status) {

                    // Building a dialog on a finishing activity would fail to attach, so the
                    // success message is skipped.
                    if (isFinishing()) return;

                    AlertDialog.Builder dialog = new AlertDialog.Builder(PasswordActivity.this);
                    dialog.setCancelable(true);
                    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // The OK button dismisses the dialog, and dismissal and cancellation (back key
                    // or outside tap, since it is cancelable) both navigate to the catalog.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(PasswordActivity.this, GlobalCatalogActivity.class);
                            Helper.goActivity(PasswordActivity.this, intent);
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Intent intent = new Intent(PasswordActivity.this, GlobalCatalogActivity.class);
                            Helper.goActivity(PasswordActivity.this, intent);
                        }
                    });
                    dialog.setMessage("Письмо для смены пароля отправлено на Email");
                    dialog.show();
                }
                else if(answer != null && (answer.message.length() > 0)) {
                    Helper.showError(PasswordActivity.this, answer.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }

                // Only a missing network connection is reported; other failures just close the
                // progress dialog.
                if (!Helper.isConnect(PasswordActivity.this)) {
                    Helper.showError(PasswordActivity.this, "Проверьте подключение к сети.");
                }
            }
        });
	}
}
