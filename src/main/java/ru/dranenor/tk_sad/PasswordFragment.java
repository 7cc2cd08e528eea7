/*
 * Shows the reminder form and hands the typed email, unchecked, to the host activity when send is
 * tapped. onAttach stores the activity as the callback, so the host must implement the interface
 * before the fragment is attached. onCreateView then wires the button to that stored callback.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Password reminder form: an email field and a send button. The host validates the email and
 * sends the request.
 */
public class PasswordFragment extends AbstractFragment {

    private onCompletePass completePass;

    public interface onCompletePass {
        void onPass(String email);
    }

    public static PasswordFragment newInstance() {
        return new PasswordFragment();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's name, so a wrong host fails at attach
            // time and not at the first tap.
            completePass = (onCompletePass) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompletePass");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password, container, false);
        final EditText email = rootView.findViewById(R.id.email_input);
        Button buttonSend = rootView.findViewById(R.id.button_send);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so its current text is sent; an empty field sends
                // an empty string.
                completePass.onPass(email.getText().toString());
            }
        });

        return rootView;
    }
}
