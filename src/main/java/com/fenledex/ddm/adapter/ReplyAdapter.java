/*
 * Lists a question's replies, one text row each, from a list that starts empty and is swapped in
 * by setData.
 */
package com.fenledex.ddm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenledex.ddm.R;
import com.fenledex.ddm.model.RMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per reply: "author: text".
 */
public class ReplyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private List<RMsg> data = new ArrayList<RMsg>();

    public ReplyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference and redraws; the list must not be null, since getCount calls
     * size on it.
     */
    public void setData(List<RMsg> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the text is always set again below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.reply_item, parent, false);
        RMsg rMsg = data.get(position);
        ((TextView) convertView).setText(rMsg.getNickname() + "：" + rMsg.getRcontent());
        return convertView;
    }
}
