package ru.dranenor.tk_sad;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Shows the guest login and password that guest_password returns for the current token.
 */
public class GuestPassActivity extends AbstractActivity {

    private ProgressDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Гостевой пароль");

        // isAuth may have sent the user to the catalog already.
        if (isFinishing())
            return;

        mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);

        ApiHttp.getInstance().getApi().create(SystemApi.class).getGuestPassword(mToken)
                .enqueue(new Callback<ResponsePassword>() {
                    @Override
                    public void onResponse(Response<ResponsePassword> response, Retrofit retrofit) {
                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();

                        ResponsePassword body = response.body();

                        if (body != null && body.status) {
                            TextView text = new TextView(GuestPassActivity.this);
                            int padding = Helper.dpToPx(GuestPassActivity.this, 16);
                            text.setPadding(padding, padding, padding, padding);
                            text.setTextIsSelectable(true);
                            text.setText("Логин: " + body.login + "\nПароль: " + body.password);
                            ((ViewGroup) findViewById(R.id.container)).addView(text);
                        } else if (body != null)
                            httpResFalse(body.code, body.message);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();
                        httpError();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    @Override
    protected AbstractFragment getFragment() {
        return null;
    }
}
