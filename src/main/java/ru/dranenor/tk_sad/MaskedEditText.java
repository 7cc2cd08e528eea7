package ru.dranenor.tk_sad;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input for the passport series and number: keeps digits only and lays them out as "#### ######",
 * inserting the space while typing. The text is stored and sent as shown, space included.
 */
public class MaskedEditText extends AppCompatEditText {

    private static final String MASK = "#### ######";
    private boolean mSelfChange;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A number input type's key listener also filters the text and would drop the mask's space;
        // the keyboard type from the layout is kept.
        int inputType = getInputType();
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        // Applies the keyboard type only, leaving the digit key listener in place.
        setRawInputType(inputType);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below triggers this watcher again; the flag stops that re-entry.
                if (mSelfChange) return;
                // Typed spaces are dropped too; the mask puts its own back.
                String digits = s.toString().replaceAll("\\D", "");
                StringBuilder masked = new StringBuilder();
                int d = 0;
                // The loop stops when digits run out, so the space appears only with the fifth
                // digit. "1234" stays as is, "12345" becomes "1234 5", and digits past the tenth
                // are cut.
                for (int i = 0; i < MASK.length() && d < digits.length(); i++) {
                    masked.append(MASK.charAt(i) == '#' ? digits.charAt(d++) : MASK.charAt(i));
                }
                // Replacing only on a difference avoids a needless edit when the text already fits
                // the mask.
                if (!masked.toString().equals(s.toString())) {
                    mSelfChange = true;
                    s.replace(0, s.length(), masked);
                    mSelfChange = false;
                }
            }
        });
    }
}
