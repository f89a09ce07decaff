// Stand-in for com.wang.avi.AVLoadingIndicatorView: an indeterminate spinner that show() makes visible
// (it animates while visible) and hide() hides.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void show() { setVisibility(VISIBLE); }

    public void hide() { setVisibility(GONE); }
}
