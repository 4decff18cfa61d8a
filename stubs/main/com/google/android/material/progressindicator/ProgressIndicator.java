package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for material's ProgressIndicator, which only unserved 1.3.0 alphas had: a determinate
 * horizontal ProgressBar.
 */
public class ProgressIndicator extends ProgressBar {
    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
