/*
 * Renders the login form and hands the entered credentials to the hosting activity without
 * checking them. The host must implement onCompleteAuth, which is enforced when the fragment
 * attaches. The is_vendor argument changes only the submit button's label. The form also shows the
 * app version and opens the password recovery and registration screens.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LoginFragment extends AbstractFragment {
    private Context mContext;
    private Typeface mFontRobotoLight;
    private boolean isVendor;
    /**
     * Set in onAttach to the host activity and called by the submit button.
     */
    private onCompleteAuth completeAuth;

    //callback-интерфейс
    public interface onCompleteAuth {
        /**
         * Receives the raw text of both fields; LoginActivity trims them only to test for blanks.
         */
        void onAuth(String login, String password);
    }

    public static LoginFragment newInstance(boolean isVendor){
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_vendor", isVendor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.completeAuth = (onCompleteAuth) activity;
        } catch (final ClassCastException e) {
            // Rethrowing with a named interface makes a wrong host fail at attach time instead of
            // at the first button press.
            throw new ClassCastException(activity.toString() + " must implement onCompleteAuth");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        // Defaults to false when the argument is absent.
        this.isVendor = getArguments().getBoolean("is_vendor", false);
        // Loaded from assets on each creation and applied only to the password-recovery button.
        mFontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    protected void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        final EditText login_text = rootView.findViewById(R.id.login_input);
        final EditText password_text = rootView.findViewById(R.id.password_input);
        Button buttonRegister = rootView.findViewById(R.id.button_reg);
        Button buttonPassword = rootView.findViewById(R.id.button_pass);
        final Button buttonAuth = rootView.findViewById(R.id.button_auth);

        buttonPassword.setTypeface(mFontRobotoLight);

        TextView version = rootView.findViewById(R.id.version);
        // Shows "v " followed by whatever Helper.getVersion returns.
        version.setText("v " + Helper.getVersion(mContext));

        if(isVendor)
            buttonAuth.setText("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c");
        else
            buttonAuth.setText("\u0412\u043e\u0439\u0442\u0438");

        // Applied to the login field only, not to the password field.
        Helper.disableSpace(login_text);

        //Переход на активити восстановления пароля
        buttonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PasswordActivity.class);
                // mActivity is not declared here, so it comes from AbstractFragment.
                Helper.goActivity(mActivity, intent);
            }
        });
        //Переход на активити регистрации
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                Helper.goActivity(mActivity, intent);
            }
        });

        //кнопка авторизации
        buttonAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the latest edits are what gets submitted.
                completeAuth.onAuth(login_text.getText().toString(), password_text.getText().toString());
            }
        });
        return rootView;
    }
}
