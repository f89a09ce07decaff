/*
 * Lists chat messages in one row layout. getView reuses a recycled row when it is given one, moves
 * the row's content left for received messages and right for sent ones, and fills in the time,
 * nickname and text. The list passed in is held by reference, so changes to it show only after
 * notifyDataSetChanged.
 */
package com.fenledex.ddm.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledex.ddm.R;
import com.fenledex.ddm.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One row per chat message: incoming ones on the left, outgoing ones on the right.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    private List<ChatMessage> mDatas;
    /**
     * One formatter kept per adapter, reused for every row's time in the form year-month-day
     * hour:minute.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ChatMessageAdapter(Context context, List<ChatMessage> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field is set again below, so no old row content is
        // left behind.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_msg_item, parent, false);
        // The row layout's root must be a LinearLayout, since gravity is set on it directly.
        ChatMessage msg = mDatas.get(position);
        ((LinearLayout) convertView).setGravity(msg.isComing() ? Gravity.LEFT : Gravity.RIGHT);
        ((TextView) convertView.findViewById(R.id.chat_time)).setText(format.format(msg.getDate()));
        ((TextView) convertView.findViewById(R.id.chat_nickname)).setText(msg.getNickname());
        ((TextView) convertView.findViewById(R.id.chat_content)).setText(msg.getMessage());
        return convertView;
    }
}
