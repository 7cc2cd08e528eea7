/*
 * A button with one extra drawable state, state_myselect, which its selector drawables can match
 * on. setMySelect stores the flag and calls refreshDrawableState. That makes the framework call
 * onCreateDrawableState again, which adds the state only while the flag is set.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MyButton extends AppCompatButton {

    private boolean mySelect;
    private final static int[] MY_SELECT_STATE_SET = { R.attr.state_myselect };

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for room for the extra state on top of extraSpace, because mergeDrawableStates
        // writes into the free slots of this array.
        final int[] drawableState = super.onCreateDrawableState(MY_SELECT_STATE_SET.length + extraSpace);
        if (isMySelect()) {
            mergeDrawableStates(drawableState, MY_SELECT_STATE_SET);
        }
        return drawableState;
    }

    public boolean isMySelect() {
        return mySelect;
    }

    public void setMySelect(boolean _mySelect) {
        mySelect = _mySelect;
        // Without this refresh the background would keep its old state until something else
        // rebuilt the drawable state.
        refreshDrawableState();
    }
}
