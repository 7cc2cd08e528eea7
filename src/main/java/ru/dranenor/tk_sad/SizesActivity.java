/*
 * Lets the user choose the available sizes of a product and save them. SizesFragment loads the
 * sizes and calls onLoaded, which enables the save button. Save sends the fragment's comma-joined
 * selection, then, on success, returns to ProductActivity for the same product. A false status is
 * passed to httpResFalseRedirect; a null body or a network failure goes to httpError.
 */
package ru.dranenor.tk_sad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import retrofit.Response;
import retrofit.Retrofit;

public class SizesActivity extends AbstractActivity
        implements SizesFragment.onCompleteLoading {
    private Button mButton;
    /**
     * Created on each save tap and dismissed in both callbacks.
     */
    private ProgressDialog mLoadDialog;
    private long   mProduct;

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Read before super.onCreate so that the id is already set if getFragment is called during
        // that call. A missing extra gives 0.
        mProduct = getIntent().getLongExtra("product_id", 0);

        super.onCreate(bundle);

        // mFragment is assumed to be the SizesFragment that getFragment returns.
        final SizesFragment sizesFragment = (SizesFragment)mFragment;
        final String product_name = getIntent().getStringExtra("product_name");

        setTitle("Размеры");
        mToolbar.setContentInsetsAbsolute(mToolbar.getContentInsetLeft(), 0);

        mButton = (Button)findViewById(R.id.button);
        mButton.setText("Сохранить");
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown code never disables the button during a save, so each tap makes a new
                // dialog and a new request, and the field keeps only the latest dialog.
                mLoadDialog = ProgressDialog.show(SizesActivity.this, null, "Загрузка...", true);

                ApiHttp.getInstance().getApi().create(SystemApi.class)
                        .setSizes(mToken, mProduct, sizesFragment.getAviableSizes())
                        .enqueue(new retrofit.Callback<ResponseStatus>() {
                            @Override
                            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                                if (mLoadDialog != null) mLoadDialog.dismiss();

                                ResponseStatus res = response.body();
                                if (res != null && res.status) {
                                    Intent intent = new Intent(SizesActivity.this,
                                                               ProductActivity.class);
                                    // CLEAR_TOP returns to an existing ProductActivity in the back
                                    // stack, if there is one, and removes the activities above it,
                                    // including this one. The id and name are passed again for the
                                    // target to use.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("product_id", mProduct);
                                    intent.putExtra("product_name", product_name);
                                    Helper.goActivity(SizesActivity.this, intent);
                                } else if (res != null) {
                                    onResFalse(res.code, res.message);
                                } else {
                                    onError();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (mLoadDialog != null) mLoadDialog.dismiss();

                                onError();
                            }
                        });
            }
        });
    }

    @Override
    protected AbstractFragment getFragment() {
        return SizesFragment.newInstance(mProduct);
    }

    @Override
    protected int getResLayout() {
        return R.layout.activity_main_2;
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String message) {
        httpResFalseRedirect(code, message);
    }

    @Override
    public void onLoaded() {
        mButton.setEnabled(true);
    }
}
