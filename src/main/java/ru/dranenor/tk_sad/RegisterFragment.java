/*
 * Registration form screen. It inflates the layout, sets up phone masking, and blocks spaces in
 * the name and email fields through Helper. On button press it packs the five fields into a map
 * for the host's onReg. The host must implement onCompleteReg, which is checked at attach time.
 * The host calls cleanForm after a successful sign-up.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class RegisterFragment extends AbstractFragment {

    /**
     * The host activity, set in onAttach. The button handler reports the form to it.
     */
    public onCompleteReg completeReg;
    private Context mContext;
    private EditText emailText, nameText, phoneText, passText, passRepeatText;
    private TextView phoneLabel;


    public interface onCompleteReg {
        public void onReg(HashMap<String, String> params);
    }

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        try {
            completeReg = (onCompleteReg) a;
        } catch (ClassCastException e) {
            // Rethrown with the host's name, so a wrong host fails when the fragment attaches
            // rather than on the first button press.
            throw new ClassCastException(a.toString() + " must implement onCompleteReg");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept because onCreateView needs a Context for dpToPx and getVersion, and onCreate runs
        // before onCreateView.
        mContext = getActivity();
    }

    /**
     * Needs onCreateView to have run first, since the EditText fields are null until then.
     */
    public void cleanForm() {
        emailText.setText("");
        nameText.setText("");
        phoneText.setText("");
        passText.setText("");
        passRepeatText.setText("");
    }

    @Override
    protected void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        emailText = (EditText)v.findViewById(R.id.email_input);
        nameText = (EditText)v.findViewById(R.id.name_input);
        phoneText = (EditText)v.findViewById(R.id.phone_input);
        phoneLabel = (TextView)v.findViewById(R.id.label_phone);
        passText = (EditText)v.findViewById(R.id.password_input);
        passRepeatText = (EditText)v.findViewById(R.id.password_repeat_input);

        // Phone masking is tied to the phone label; the 20 is in dp and is converted to pixels
        // before the call.
        Helper.maskPhoneControl(phoneText, phoneLabel, Helper.dpToPx(mContext, 20), 0);
        Helper.disableSpace(nameText);
        Helper.disableSpace(emailText);

        TextView labelVersion = (TextView)v.findViewById(R.id.version);
        labelVersion.setText("v " + Helper.getVersion(mContext));

        Button btn = (Button)v.findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneText.getText().toString();
                // the number is entered without the country code
                if (phone.length() > 0) phone = "7" + phone;
                // These keys are the ones RegisterActivity.onReg reads. For example, typing
                // 9161234567 sends phone "79161234567", while an empty field sends an empty
                // string.
                HashMap<String, String> params = new HashMap<>();
                params.put("email", emailText.getText().toString());
                params.put("name", nameText.getText().toString());
                params.put("phone", phone);
                params.put("password", passText.getText().toString());
                params.put("password_repeat", passRepeatText.getText().toString());
                completeReg.onReg(params);
            }
        });

        return v;
    }
}
