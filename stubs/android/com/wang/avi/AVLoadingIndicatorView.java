package com.wang.avi;

// Stand-in for the AVLoadingIndicatorView library (com.wang.avi), which no registry serves:
// a plain indeterminate ProgressBar, shown and hidden by the app with setVisibility.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
