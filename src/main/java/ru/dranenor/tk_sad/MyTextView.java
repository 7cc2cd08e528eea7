/*
 * Text view that adds the custom drawable state state_myselect while its mySelect flag is true, so
 * state-list drawables and colours can style the selected look.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    private boolean mySelect;
    private static final int[] MY_SELECT_STATE_SET = {
            R.attr.state_myselect
    };

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved in the state array so mergeDrawableStates has room for the
        // custom state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mySelect) {
            mergeDrawableStates(drawableState, MY_SELECT_STATE_SET);
        }
        return drawableState;
    }

    public boolean isMySelect() {
        return mySelect;
    }

    public void setMySelect(boolean mySelect) {
        this.mySelect = mySelect;
        // refreshDrawableState makes the view rebuild its state through onCreateDrawableState, so
        // the change shows at once.
        refreshDrawableState();

    }
}
