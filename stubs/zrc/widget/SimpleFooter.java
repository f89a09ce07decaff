// Stand-in for zrc.widget.SimpleFooter: the colour ZrcListView draws its load-more text in.
package zrc.widget;

import android.content.Context;

public class SimpleFooter {
    int circleColor = 0xff33bbee;

    public SimpleFooter(Context context) {}

    public void setCircleColor(int color) { circleColor = color; }
}
