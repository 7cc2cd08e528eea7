/*
 * Question form screen. onAttach(Activity) binds the host through onSend. onAttach(Context) stores
 * the context and loads the light Roboto font, which onCreateView then applies to the counter, the
 * phone label and every view tagged "input". loadData prefills name, email and phone from the
 * user's profile when a token and a non-negative type are stored. The send button packs the four
 * fields into a map for the host's onReguest, and the host calls cleanForm after a successful
 * send.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RequestFragment extends AbstractFragment {

    /**
     * The host activity's callback. The field has the same name as its interface type.
     */
    private onSend onSend;
    private Context mContext;
    private EditText emailText, nameText, phoneText, messageText;
    private TextView phoneLabel;
    private Typeface mFontRobotoLight;

    /**
     * The message length budget. The counter shows this value minus the current message length.
     */
    protected final int maxLengthText = 300;

    public interface onSend {
        public void onReguest(HashMap<String, String> params);
    }

    public static RequestFragment newInstance() {
        return new RequestFragment();
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        try {
            onSend = (onSend) a;
        } catch (ClassCastException e) {
            // Rethrown with the host's name, so a wrong host fails at attach rather than on the
            // first send.
            throw new ClassCastException(a.toString() + " must implement onSend");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context a) {
        super.onAttach(a);
        // The context and font set here are read by onCreateView and loadData, so they must exist
        // before the view is built.
        mContext = a;
        mFontRobotoLight = Typeface.createFromAsset(a.getAssets(), "fonts/Roboto-Light.ttf");
    }

    /**
     * Needs onCreateView to have run first, since the fields are null until then.
     */
    public void cleanForm() {
        emailText.setText("");
        nameText.setText("");
        phoneText.setText("");
        messageText.setText("");
    }



    /**
     * Prefills the form from the user profile, requested with mSuperKey from the base class, but
     * only when a token is stored and the stored type is at least 0.
     */
    @Override
    protected void loadData() {
        // prefill the form with the logged-in user's data
        if (Helper.getToken(mActivity) != null && Helper.getType(mActivity) >= 0) {
            ApiHttp.getInstance().getApi().create(SystemApi.class).getUser(mSuperKey).enqueue(new Callback<ResponseUser>() {
                @Override
                public void onResponse(Response<ResponseUser> response, Retrofit retrofit) {
                    final ResponseUser res = response.body();
                    // On a failed or empty reply the fields are left as they are.
                    if (res != null && res.status) {
                        // Empty profile values are skipped, so they never clear a field the user
                        // has already typed into.
                        if (res.user.name.length() != 0)
                            nameText.setText(res.user.name);
                        if (res.user.email.length() != 0)
                            emailText.setText(res.user.email);
                        if (res.user.phone.length() != 0) {
                            // The stored phone includes the leading country digit, which
                            // substring(1) drops. For example, 79161234567 becomes 9161234567,
                            // matching the form where the send handler adds "7" back. Masking is
                            // applied after the text is set.
                            phoneText.setText(res.user.phone.substring(1));
                            Helper.maskPhoneControl(phoneText, phoneLabel, Helper.dpToPx(mContext, 20), 0);
                        }
                    }
                }

                // Network failures are ignored, and the form simply stays unfilled.
                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_request, container, false);

        emailText = (EditText)v.findViewById(R.id.email_input);
        nameText = (EditText)v.findViewById(R.id.name_input);
        phoneText = (EditText)v.findViewById(R.id.phone_input);
        phoneLabel = (TextView)v.findViewById(R.id.label_phone);
        messageText = (EditText)v.findViewById(R.id.text_input);
        final TextView counter = (TextView)v.findViewById(R.id.counter);
        counter.setTypeface(mFontRobotoLight);
        messageText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // For example, with 120 characters typed the counter shows 180. The value is not
                // clamped here, so it goes below zero past 300 characters.
                counter.setText(Integer.toString(maxLengthText-messageText.length()));
            }
        });

        Helper.disableSpace(emailText);
        Helper.disableSpace(nameText);

        // Every view tagged "input" inside the container is cast to EditText, so that tag must
        // only be used on EditText views.
        ArrayList<View> elements = Helper.getViewsByTag((ViewGroup)v.findViewById(R.id.container), "input");
        for(int i = 0; i < elements.size(); i++)
            ((EditText)elements.get(i)).setTypeface(mFontRobotoLight);

        phoneLabel.setTypeface(mFontRobotoLight);

        TextView labelVersion = (TextView)v.findViewById(R.id.version);
        labelVersion.setText("v " + Helper.getVersion(mContext));

        Button btn = (Button)v.findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneText.getText().toString();
                // the number is entered without the country code
                if (phone.length() > 0) phone = "7" + phone;
                // These keys must match the ones RequestActivity.onReguest reads. For example,
                // phone 9161234567 is sent as "79161234567".
                HashMap<String, String> params = new HashMap<>();
                params.put("email", emailText.getText().toString());
                params.put("name", nameText.getText().toString());
                params.put("phone", phone);
                params.put("text", messageText.getText().toString());
                onSend.onReguest(params);
            }
        });

        return v;
    }
}
