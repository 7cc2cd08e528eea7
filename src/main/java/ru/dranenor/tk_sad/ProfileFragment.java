/*
 * Shows the user's profile. onCreateView builds the screen with a loader covering the content, and
 * loadData fetches the user through Retrofit to fill the name, email and phone rows and the Vk and
 * Ok export sections. The host activity must implement onActions and receives every edit and
 * connect request. Edits go through one shared dialog built by initDialog, whose views are kept in
 * fields so the host can later call saveComplete or showError to close it or report a failure.
 * Each export button keeps its connected state in the View selected flag, which the click handlers
 * and the other section's setMode method both read.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ProfileFragment extends AbstractFragment {

    /**
     * Callbacks the host activity must implement; the fragment never talks to the server for edits
     * or connections itself, it only forwards user input here.
     */
    public interface onActions {
        void onError();

        void onOauthVk();

        void onOauthOk();

        void onResFalse(int code, String message);

        void changeName(String name);

        void changePhone(String phone);

        void changePassword(String oldPassword, String newPassword);

        void changeScore(String score);

    }

    /**
     * Set by onAttach(Activity) and used by every click handler and network callback without a
     * null check.
     */
    private onActions mActions;
    private Context mContext;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    private TextView
            mLabelVkOauth,
            mLabelOkOauth;

    private TextView
            mPrintName,
            mPrintEmail,
            mPrintPhone;

    private RelativeLayout
            mBlockName,
            mBlockEmail,
            mBlockPhone;

    private Button
            mBtnVkAuth,
            mBtnOkAuth,
            mBtnSettings,
            mBtnVkReaouth,
            mBtnOkReaouth;

    private AVLoadingIndicatorView mLoader;

    private AVLoadingIndicatorView mDialogLoader;

    private ScrollView
            mBlockContent;

    private Button
            mButtonSave;

    private EditText mInput;

    private TextView mDialogError;

    private Dialog mDialog;

    /**
     * Dialog kinds passed to initDialog and remembered in mType; they also select which callback
     * the Save button fires.
     */
    private final int
            CHANGE_NAME = 1,
            CHANGE_PHONE = 3,
            CHANGE_PASS = 4,
            CHANGE_SCORE = 5;

    /**
     * Kind of the most recent dialog, read by saveComplete; the initial 0 matches no kind, so
     * saveComplete before any dialog only tries to close dialog views.
     */
    private int mType = 0;

    private Typeface
            mFontRobotoLight,
            mFontRobotoMedium;

    /**
     * Reveals the content and drops the loader reference, so a loadData response arriving later
     * skips the loader toggle until onCreateView assigns mLoader again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mLoader != null) {
            mLoader.setVisibility(View.GONE);
            mBlockContent.setVisibility(View.VISIBLE);
        }
        mLoader = null;
    }


    @Override
    protected void loadData() {

        // Requests the current user with the fragment's key; enqueue runs the call asynchronously
        // and reports through one of the two callbacks below.
        SystemApi api = ApiHttp.getInstance().getApi().create(SystemApi.class);

        Call<ResponseUser> call = api.getUser(mSuperKey);
        call.enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Response<ResponseUser> response, Retrofit retrofit) {
                // The loader may already be null if the fragment was paused while the request was
                // in flight.
                if (mLoader != null) {
                    mLoader.setVisibility(View.GONE);
                    mBlockContent.setVisibility(View.VISIBLE);
                }

                ResponseUser body = response.body();
                // A null body, for example from a non-2xx response, is reported as an error.
                if (body != null && body.status) {

                    // An empty field hides its whole row rather than showing a blank value.
                    if (body.user.name.length() != 0) {
                        mPrintName.setText(body.user.name);
                        mBlockName.setVisibility(View.VISIBLE);
                    } else {
                        mBlockName.setVisibility(View.GONE);
                    }

                    if (body.user.email.length() != 0) {
                        mPrintEmail.setText(body.user.email);
                        mBlockEmail.setVisibility(View.VISIBLE);
                    } else {
                        mBlockEmail.setVisibility(View.GONE);
                    }

                    if (body.user.phone.length() != 0) {
                        // The stored phone has no plus sign, so one is added for display; for
                        // example "7001" is shown as "+7001".
                        mPrintPhone.setText("+" + body.user.phone);
                        mBlockPhone.setVisibility(View.VISIBLE);
                    } else {
                        mBlockPhone.setVisibility(View.GONE);
                    }

                    // Order matters only for the settings button: each setMode call sets its own
                    // selected flag last, so the second call sees the first one's result when
                    // deciding whether to hide settings.
                    setModeVkOauth(body.user.oauth_vk);
                    setModeOkOauth(body.user.oauth_ok);

                } else if (body != null) {
                    // The server answered but refused; its code and message are handed to the host
                    // unchanged.
                    mActions.onResFalse(body.code, body.message);
                } else {
                    mActions.onError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (mLoader != null) {
                    mLoader.setVisibility(View.GONE);
                    mBlockContent.setVisibility(View.VISIBLE);
                }

                mActions.onError();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActions = (onActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onActions");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        mFontRobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

    }


    /**
     * Mirrors a successful edit into the profile without reloading it, then resets and closes the
     * dialog. A phone edit is shown as "+7" plus the typed digits, for example "9001" becomes
     * "+79001"; password edits change no label. The null checks let it run even when no dialog was
     * ever opened.
     */
    public void saveComplete() {
        if (mType == CHANGE_NAME && mInput != null) {
            mPrintName.setText(mInput.getText().toString());
        } else if (mType == CHANGE_PHONE && mInput != null) {
            mPrintPhone.setText("+7" + mInput.getText().toString());
        }

        if (mDialogLoader != null) mDialogLoader.setVisibility(View.GONE);
        if (mDialogError != null) mDialogError.setVisibility(View.GONE);
        if (mButtonSave != null) mButtonSave.setVisibility(View.VISIBLE);
        if (mDialog != null) mDialog.dismiss();
    }

    /**
     * Reports a failure inside the open dialog and brings back the Save button so the user can
     * retry. It dereferences dialog fields without checks, so initDialog must have run first.
     */
    public void showError(String message) {
        mDialogError.setText(message);
        mDialogError.setVisibility(View.VISIBLE);
        mButtonSave.setVisibility(View.VISIBLE);
        mDialogLoader.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh dialog on every call and overwrites the shared dialog fields, so saveComplete
     * and showError always act on the latest one.
     */
    public void initDialog(final int type) {

        mType = type;

        mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_edit);

        Button mButtonClean = (Button) mDialog.findViewById(R.id.button_clean);

        mButtonSave = (Button) mDialog.findViewById(R.id.button_save);

        final TextView mLabelPhone = (TextView) mDialog.findViewById(R.id.label_phone);
        mInput = (EditText) mDialog.findViewById(R.id.input);

        final EditText mInput2 = (EditText) mDialog.findViewById(R.id.input2);
        final EditText mInput3 = (EditText) mDialog.findViewById(R.id.input3);

        mLabelPhone.setVisibility(type == CHANGE_PHONE ? View.VISIBLE : View.GONE);
        // For phone edits, leaves 20 dp of left padding for the prefix label shown over the start
        // of the input.
        int mPaddingLeft = (type == CHANGE_PHONE) ? Helper.dpToPx(mContext, 20) : 0;
        mInput.setPadding(mPaddingLeft, mInput.getPaddingTop(), mInput.getPaddingRight(), mInput.getPaddingBottom());

        if (type == CHANGE_NAME) {
            // The current profile text becomes the starting value, so the user edits rather than
            // retypes.
            mInput.setText(mPrintName.getText());
            Helper.disableSpace(mInput);
        } else if (type == CHANGE_PHONE) {
            // drop the "+7" prefix shown in the profile
            mInput.setText(mPrintPhone.getText().toString().substring(2));
            mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            Helper.maskPhoneControl(mInput, mLabelPhone, Helper.dpToPx(mContext, 20), 0);
        } else if (type == CHANGE_PASS) {
            // Password mode uses all three inputs: old password, new password, and its repeat; the
            // other modes leave the extra two hidden.
            mInput.setHint("Введите старый пароль");
            mInput2.setHint("Введите новый пароль");
            mInput3.setHint("Повторите новый пароль");
            mInput3.setVisibility(View.VISIBLE);
            mInput2.setVisibility(View.VISIBLE);
            mInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Puts the cursor after the prefilled text.
        mInput.setSelection(mInput.getText().length());

        mDialogError = (TextView) mDialog.findViewById(R.id.error_input);

        mDialogLoader = (AVLoadingIndicatorView) mDialog.findViewById(R.id.loader);

        mButtonClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // Save swaps the button for the loader; the host's answer must end in saveComplete or
        // showError to restore them.
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogLoader.setVisibility(View.VISIBLE);
                mButtonSave.setVisibility(View.GONE);

                if (type == CHANGE_NAME)
                    mActions.changeName(mInput.getText().toString());
                else if (type == CHANGE_PHONE)
                    mActions.changePhone(mInput.getText().toString());
                else if (type == CHANGE_PASS) {
                    // A mismatch is caught locally and the host is not called; showError undoes
                    // the loader and button swap made just above, which is why it must run before
                    // returning.
                    if (!mInput2.getText().toString().equals(mInput3.getText().toString())) {
                        showError("Введенные пароли не совпадают");
                        return;
                    }
                    mActions.changePassword(mInput.getText().toString(), mInput2.getText().toString());
                }

            }
        });

        // Window attributes are adjusted after show; the current attributes are copied first so
        // only width and height change, making the dialog span the screen width.
        mDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /**
     * Asks for confirmation before starting a new Vk or Ok connection when one already exists;
     * is_vk picks which host callback the positive button fires.
     */
    private void init_dialog_reoauth(final boolean is_vk) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Хотите подключить другой аккаунт?");
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (is_vk) {
                    mActions.onOauthVk();
                } else {
                    mActions.onOauthOk();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_profile, container, false);

        mLoader = (AVLoadingIndicatorView) mRootView.findViewById(R.id.loader);

        mBtnSettings = (Button) mRootView.findViewById(R.id.btn_settings);
        mBtnSettings.setTypeface(mFontRobotoMedium);

        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the export page through Helper.openLink, passing the stored key as the c
                // query parameter.
                String url = "https://m.shop.example/baza/export?c=" + Helper.getSuperKey(mContext);
                Helper.openLink(mContext, url);
            }
        });

        mBtnVkReaouth = (Button) mRootView.findViewById(R.id.btn_vk_reoauth);
        mBtnVkReaouth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init_dialog_reoauth(true);
            }
        });

        mBtnOkReaouth = (Button) mRootView.findViewById(R.id.btn_ok_reoauth);
        mBtnOkReaouth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init_dialog_reoauth(false);
            }
        });

        // These three buttons are local because nothing else changes them after their click
        // handlers are set.
        Button mBtnName = (Button) mRootView.findViewById(R.id.change_name);
        Button mBtnPass = (Button) mRootView.findViewById(R.id.change_pass);
        Button mBtnPhone = (Button) mRootView.findViewById(R.id.change_phone);

        mBtnVkReaouth.setTypeface(mFontRobotoMedium);
        mBtnOkReaouth.setTypeface(mFontRobotoMedium);

        mBtnName.setTypeface(mFontRobotoLight);
        mBtnPass.setTypeface(mFontRobotoLight);
        mBtnPhone.setTypeface(mFontRobotoLight);

        mBtnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog(CHANGE_NAME);
            }
        });

        mBtnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog(CHANGE_PHONE);
            }
        });

        mBtnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog(CHANGE_PASS);
            }
        });


        mBlockContent = (ScrollView) mRootView.findViewById(R.id.content);

        mLoader.setVisibility(View.VISIBLE);
        mBlockContent.setVisibility(View.GONE);

        mPrintName = (TextView) mRootView.findViewById(R.id.print_name);
        mPrintEmail = (TextView) mRootView.findViewById(R.id.print_email);
        mPrintPhone = (TextView) mRootView.findViewById(R.id.print_phone);

        mBlockName = (RelativeLayout) mRootView.findViewById(R.id.block_name);
        mBlockEmail = (RelativeLayout) mRootView.findViewById(R.id.block_email);
        mBlockPhone = (RelativeLayout) mRootView.findViewById(R.id.block_phone);

        // Every view tagged "label" is cast to TextView, so that tag must only be used on text
        // views in this layout.
        ArrayList<View> list = Helper.getViewsByTag((ViewGroup) mRootView, "label");
        for (int i = 0; i < list.size(); i++) {
            ((TextView) list.get(i)).setTypeface(mFontRobotoLight);
        }

        mLabelVkOauth = (TextView) mRootView.findViewById(R.id.label_vk_oauth);
        mLabelVkOauth.setTypeface(mFontRobotoLight);

        mBtnVkAuth = (Button) mRootView.findViewById(R.id.vk_oauth);
        mBtnVkAuth.setTypeface(mFontRobotoMedium);
        mBtnVkAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means the account is already connected, so the click does
                // nothing; reconnecting goes through the separate reoauth button.
                if (!v.isSelected()) {
                    mActions.onOauthVk();
                    // Stays disabled until setModeVkOauth re-enables it with the result.
                    v.setEnabled(false);
                }
            }
        });

        mLabelOkOauth = (TextView) mRootView.findViewById(R.id.label_ok_oauth);
        mLabelOkOauth.setTypeface(mFontRobotoLight);

        mBtnOkAuth = (Button) mRootView.findViewById(R.id.ok_oauth);
        mBtnOkAuth.setTypeface(mFontRobotoMedium);
        mBtnOkAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    mActions.onOauthOk();
                    // Stays disabled until setModeOkOauth re-enables it with the result.
                    v.setEnabled(false);
                }
            }
        });

        return mRootView;
    }

    /**
     * Switches the Ok section between connected and not connected. Connecting shows the reoauth
     * and settings buttons. Disconnecting hides reoauth, and hides settings only if the Vk button
     * is not selected; for example, with Vk connected, setModeOkOauth(false) leaves settings
     * visible.
     */
    public void setModeOkOauth(boolean enabled) {

        if (enabled) {
            mBtnOkAuth.setText("Выгрузка подключена!");
            mLabelOkOauth.setText("Выгрузка подключена, теперь вы можете выгружать товары в свою ленту!");

            mBtnOkReaouth.setVisibility(View.VISIBLE);

            // Re-enables the button the click handler disabled while a connection was pending.
            mBtnOkAuth.setEnabled(true);
            mBtnSettings.setVisibility(View.VISIBLE);

        } else {
            mBtnOkAuth.setText("Подключить выгрузку");
            mBtnOkAuth.setEnabled(true);
            mLabelOkOauth.setText("Подключите Ваш аккаунт Одноклассников для публикации товаров поставщиков в своей ленте");
            mBtnOkReaouth.setVisibility(View.GONE);

            if (!mBtnVkAuth.isSelected()) {
                mBtnSettings.setVisibility(View.GONE);
            }
        }
        // Recorded last so the click handler and setModeVkOauth read the new state.
        mBtnOkAuth.setSelected(enabled);
    }

    /**
     * Same logic as setModeOkOauth with the roles swapped: settings is hidden only if the Ok
     * button is not selected either.
     */
    public void setModeVkOauth(boolean enabled) {
        if (enabled) {
            mBtnVkAuth.setText("Выгрузка подключена!");
            mLabelVkOauth.setText("Выгрузка подключена, теперь вы можете выгружать товары к себе на стену!");

            mBtnVkReaouth.setVisibility(View.VISIBLE);

            mBtnVkAuth.setEnabled(true);
            mBtnSettings.setVisibility(View.VISIBLE);

        } else {
            mBtnVkAuth.setText("Подключить выгрузку");
            mBtnVkAuth.setEnabled(true);
            mLabelVkOauth.setText("Подключите Ваш аккаунт ВКонтакте для публикации товаров поставщиков на своей стене");
            mBtnVkReaouth.setVisibility(View.GONE);

            if (!mBtnOkAuth.isSelected()) {
                mBtnSettings.setVisibility(View.GONE);
            }
        }
        // Recorded last so the click handler and setModeOkOauth read the new state.
        mBtnVkAuth.setSelected(enabled);
    }

}
