/*
 * Hosts the profile screen and carries out the edits its fragment requests through the onActions
 * callbacks. Name, phone, password and score changes are checked locally, then sent asynchronously
 * with Retrofit. Each reply goes back to the fragment as saveComplete or showError, but only while
 * the fragment is still attached. Linking a VK or Odnoklassniki account takes three steps: the
 * server supplies the app id (and, for OK, the key), the SDK login starts, and onActivityResult
 * passes the resulting token back to the server. mDialogProgress covers the linking flows and
 * mLoadDialog covers only the score save.
 */
package ru.dranenor.tk_sad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.util.OkAuthType;

public class ProfileActivity extends AbstractActivity implements ProfileFragment.onActions {

    /**
     * Set only while a score change is in flight; onPause may null it before the reply arrives.
     */
    private ProgressDialog mLoadDialog;
    /**
     * Shared by both linking flows: opened when linking starts, cancelled by the token reply or by
     * an SDK error.
     */
    private ProgressDialog mDialogProgress;

    /**
     * Kept from the server reply so sendVkToken can tell the server which VK app issued the token.
     */
    private int mVkAppId;
    /**
     * The OK key both creates the SDK instance and goes into the signed users.getCurrentUser
     * request in sendOkToken.
     */
    private String mOkAppKey;
    private long mOkAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Профиль");
    }

    @Override
    protected AbstractFragment getFragment() {
        // A new fragment is built whenever the superclass asks; getProfFrag later reads it back
        // through mFragment.
        return ProfileFragment.newInstance();
    }

    /**
     * Intent factory, so callers need not name this class themselves.
     */
    public static Intent getMyIntent(Context context){
        return new Intent(context,ProfileActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed so it does not outlive the window. It is set to null so the
        // pending save response skips dismissing it.
        if(mLoadDialog!=null){
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    /**
     * Returns null once the fragment is detached, so every callback checks it before calling in,
     * and replies that arrive after the user has left are dropped.
     */
    public ProfileFragment getProfFrag(){
        if (mFragment.isAdded()) return (ProfileFragment) mFragment;
        return null;
    }

    @Override
    public void changeName(String name) {
        // Only an empty string is rejected here; a name made only of spaces passes and is left to
        // the server.
        if (name.length()==0) {
            if (getProfFrag()!=null) getProfFrag().showError("Имя не может быть пустым");
            return;
        }

        ApiHttp.getInstance().getApi().create(SystemApi.class).changeName(Helper.getSuperKey(this),name).enqueue(new Callback<ResponseStatus>() {
            @Override
            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                ResponseStatus status = response.body();
                // A null body, or a false status with an empty message, gives the user no feedback
                // at all.
                if(status != null && status.status){
                    if (getProfFrag()!=null) getProfFrag().saveComplete();
                    Toast.makeText(ProfileActivity.this, "Имя измененно", Toast.LENGTH_SHORT).show();
                }else if(status!=null && status.message.length()>0){
                    if (getProfFrag()!=null) getProfFrag().showError(status.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A message appears only when the device reports no connection; other failures
                // pass without any message.
                if(!Helper.isConnect(ProfileActivity.this))
                    if (getProfFrag()!=null) getProfFrag().showError("Проверьте подключение к сети.");
            }
        });
    }

    @Override
    public void changePhone(String phone) {
        // The field holds the number without its leading country digit, so 7 is prefixed before
        // validation; digits entered as 9xxxxxxxxx become 79xxxxxxxxx, and the server receives
        // that prefixed form.
        phone = "7" + phone;
        if(!Helper.isValidMobile(phone)){
            if (getProfFrag()!=null) getProfFrag().showError("Введите корректный номер телефона");
            return;
        }

        ApiHttp.getInstance().getApi().create(SystemApi.class).changePhone(Helper.getSuperKey(this),phone).enqueue(new Callback<ResponseStatus>() {
            @Override
            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                ResponseStatus status = response.body();
                if(status != null && status.status){
                    if (getProfFrag()!=null) getProfFrag().saveComplete();
                    Toast.makeText(ProfileActivity.this, "Телефон изменен", Toast.LENGTH_SHORT).show();
                }else if(status!=null && status.message.length()>0){
                    if (getProfFrag()!=null) getProfFrag().showError(status.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if(!Helper.isConnect(ProfileActivity.this))
                    if (getProfFrag()!=null) getProfFrag().showError("Проверьте подключение к сети.");
            }
        });
    }

    @Override
    public void changePassword(String pass_old, String password) {
        // Length is measured after trimming, so "  ab  " fails with 2 characters, yet the
        // untrimmed password is what gets sent; the old password is not checked locally.
        if (password.trim().length()<4) {
            if (getProfFrag()!=null) getProfFrag().showError("Пароль должен быть не меньше 4 символов");
            return;
        }
        ApiHttp.getInstance().getApi().create(SystemApi.class).changePass(Helper.getSuperKey(this),pass_old,password).enqueue(new Callback<ResponseStatus>() {
            @Override
            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                ResponseStatus status = response.body();
                if(status != null && status.status){
                    if (getProfFrag()!=null) getProfFrag().saveComplete();
                    Toast.makeText(ProfileActivity.this, "Пароль изменен", Toast.LENGTH_SHORT).show();
                }else if(status!=null && status.message.length()>0){
                    if (getProfFrag()!=null) getProfFrag().showError(status.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if(!Helper.isConnect(ProfileActivity.this))
                    if (getProfFrag()!=null) getProfFrag().showError("Проверьте подключение к сети.");
            }
        });
    }

    @Override
    public void changeScore(String score) {
        // Indeterminate and non-cancelable; the field holds it so either callback can dismiss it.
        mLoadDialog = ProgressDialog.show(this, null, "Сохранение...", true);
        ApiHttp.getInstance().getApi().create(SystemApi.class).changeScore(Helper.getSuperKey(this),score).enqueue(new Callback<ResponseStatus>() {
            @Override
            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                ResponseStatus status = response.body();
                // Dismissed before branching, so the dialog closes on success and on error bodies
                // alike; unlike the other changes, no toast follows a successful score save.
                if (mLoadDialog!=null) mLoadDialog.dismiss();
                if(status != null && status.status){
                    if (getProfFrag()!=null) getProfFrag().saveComplete();
                }else if(status!=null && status.message.length()>0){
                    if (getProfFrag()!=null) getProfFrag().showError(status.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (mLoadDialog!=null) mLoadDialog.dismiss();
                if(!Helper.isConnect(ProfileActivity.this))
                    if (getProfFrag()!=null) getProfFrag().showError("Проверьте подключение к сети.");
            }
        });
    }

    @Override
    public void onError() {
        // Both generic handlers hand off to AbstractActivity helpers.
        httpError();
    }

    @Override
    public void onResFalse(int resultCode, String text) {
        httpResFalseRedirect(resultCode,text);
    }

    @Override
    public void onOauthVk() {
        mDialogProgress = ProgressDialog.show(this, null, "Пожалуйста, подождите...", true);

        // An earlier custom-initialized session is ended before the app id is fetched, so the
        // login that follows starts fresh.
        if (VKSdk.isCustomInitialize()&& VKSdk.isLoggedIn()) VKSdk.logout();

        ApiHttp.getInstance().getApi().create(SystemApi.class).getVkApp(mSuperKey).enqueue(new Callback<ResponseApp>() {
            @Override
            public void onResponse(Response<ResponseApp> response, Retrofit retrofit) {
                // A reply that arrives after the activity began finishing is ignored, so no SDK
                // login starts on it.
                if(isFinishing()) return;
                if(response.body()!=null) {
                    // app_id is cast to int for the VK SDK, and the same value is later sent with
                    // the token.
                    mVkAppId = (int)response.body().app_id;
                    // Initialization with the server-supplied id comes first, because the
                    // isLoggedIn and login calls that follow refer to the initialized app.
                    VKSdk.customInitialize(getApplicationContext(), mVkAppId,null);
                    if (VKSdk.isLoggedIn()) VKSdk.logout();
                    String[] scope = new String[]{"photos","offline","wall","groups","email"};
                    // The login result returns through onActivityResult and reaches sendVkToken
                    // via the VKCallback there.
                    VKSdk.login(ProfileActivity.this,scope);
                }

            }
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    @Override
    public void onOauthOk() {
        mDialogProgress = ProgressDialog.show(this, null, "Пожалуйста, подождите...", true);

        ApiHttp.getInstance().getApi().create(SystemApi.class).getOkApp(mSuperKey).enqueue(new Callback<ResponseApp>() {
            @Override
            public void onResponse(Response<ResponseApp> response, Retrofit retrofit) {
                if(isFinishing()) return;
                if(response.body()!=null) {
                    mOkAppId = response.body().app_id;
                    mOkAppKey = response.body().app_key;
                    // clearTokens drops any stored token, so requestAuthorization asks the user
                    // again with the listed scopes requested together.
                    Odnoklassniki odnoklassniki = Odnoklassniki.createInstance(ProfileActivity.this, "" + mOkAppId, mOkAppKey);
                    odnoklassniki.clearTokens();
                    // The outcome arrives in onActivityResult, where isActivityRequestOAuth picks
                    // it out from other results.
                    odnoklassniki.requestAuthorization(ProfileActivity.this, null, OkAuthType.ANY, "GROUP_CONTENT",
                        "VALUABLE_ACCESS","PHOTO_CONTENT","LONG_ACCESS_TOKEN","PUBLISH_TO_STREAM");
                }
            }
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Called from the VK callback with the granted token, and sends the token, user id, email and
     * stored app id to the server.
     */
    private void sendVkToken(VKAccessToken res){
        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .sendVkOauthToken(mSuperKey,res.accessToken,res.userId,res.email,mVkAppId).enqueue(new Callback<ResponseStatus>() {
            @Override
            public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                mDialogProgress.cancel();
                // The server's status decides which VK mode the fragment shows.
                if (getProfFrag()!=null && response.body()!=null) getProfFrag().setModeVkOauth(response.body().status);
            }
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Runs on a background thread because both calls inside use blocking execute(); the session
     * secret key only signs the request, while the access token goes in the query.
     */
    private void sendOkToken(final String token, final String session_key){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // request signature: md5 of the sorted parameters followed by the session secret key
                String sig_ms = "application_key="+mOkAppKey
                        +"format=jsonmethod=users.getCurrentUser"+session_key;

                // The query repeats the signed parameters and adds sig and access_token, which are
                // not part of the signed text.
                String url = "https://api.ok.ru/fb.do?application_key="+mOkAppKey+
                        "&format=json&method=users.getCurrentUser&sig="+ Helper.md5(sig_ms)+
                        "&access_token="+token;

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {
                    final okhttp3.Response response = client.newCall(request).execute();
                    //get json string
                    String json = response.body().string();
                    // The current user's uid is the id sent to the server; if the field is
                    // missing, a JSONException ends the flow in the catch below.
                    JSONObject currentUser = new JSONObject(json);

                    // A second blocking call, this time through Retrofit, with null in the email
                    // slot.
                    final Response<ResponseStatus> okResponse = ApiHttp.getInstance().getApi().create(SystemApi.class)
                            .sendOkOauthToken(mSuperKey,token,currentUser.getString("uid"),null,mOkAppId).execute();
                    mDialogProgress.cancel();
                    // The fragment update touches views, so it is posted to the UI thread.
                    ProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getProfFrag()!=null && okResponse.body()!=null){
                                getProfFrag().setModeOkOauth(okResponse.body().status);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any failure in the network, JSON or Retrofit steps lands here and is only
                    // printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // hasInstance keeps getInstance from being called before any OK instance has been created.
        Odnoklassniki ok = Odnoklassniki.hasInstance() ? Odnoklassniki.getInstance() : null;
        // OK results are tried first, and any other result goes on to the VK SDK.
        if (ok != null && ok.isActivityRequestOAuth(requestCode)) {
            ok.onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // Both fields are required; if either is missing, the exception is printed
                        // and no token is sent.
                        String token = json.getString("access_token");
                        String session = json.getString("session_secret_key");
                        sendOkToken(token,session);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    mDialogProgress.cancel();
                    // The connect button is enabled again; the account's mode stays as it was.
                    if (getProfFrag()!=null && getProfFrag().getView()!=null) getProfFrag().getView().findViewById(R.id.ok_oauth).setEnabled(true);
                }
            });
        } else {
            // VKSdk.onActivityResult returns false when the result is not a VK login, and the
            // result then falls through to the superclass so other requests still receive it.
            if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {
                    sendVkToken(res);
                }
                @Override
                public void onError(VKError error) {
                    mDialogProgress.cancel();
                    // The connect button is enabled again; the account's mode stays as it was.
                    if (getProfFrag()!=null && getProfFrag().getView()!=null) getProfFrag().getView().findViewById(R.id.vk_oauth).setEnabled(true);
                }
            })) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected boolean isGuestAccess() {
        // Overrides the AbstractActivity hook to return true for this screen.
        return true;
    }
}
