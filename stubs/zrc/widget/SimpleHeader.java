// Stand-in for zrc.widget.SimpleHeader: the colours ZrcListView draws its refresh text in.
package zrc.widget;

import android.content.Context;

public class SimpleHeader {
    int textColor = 0xff666666;

    public SimpleHeader(Context context) {}

    public void setTextColor(int color) { textColor = color; }

    public void setCircleColor(int color) {}
}
