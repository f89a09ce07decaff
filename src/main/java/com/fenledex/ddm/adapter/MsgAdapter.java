/*
 * Binds a list of MyMsg items to rows showing nickname, content, time and a nested list of
 * replies. Each inflated row caches its views and its own ReplyAdapter in a HolderView stored as
 * the row's tag, so a recycled row is only refilled. A click on the reply button or on a reply
 * sends a message with what 0 to the Handler passed in by the owner. That message carries the row
 * position and, for a reply click, the reply's uid. When a row has replies, a message posted 100
 * ms later to showHeighHandle sizes the nested list to fit all of them.
 */
package com.fenledex.ddm.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledex.ddm.R;
import com.fenledex.ddm.model.MyMsg;
import com.fenledex.ddm.myview.MyWrapListView;
import com.fenledex.ddm.utils.Common;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
    /**
     * Owner's handler for click events; every message it gets from here has what 0 and a Bundle
     * holding "position".
     */
    private Handler aHandler;
    private Context context;
    private List<MyMsg> data_list;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the adapter and
     * runs its messages there.
     */
    protected Handler showHeighHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Resize the reply list so it shows all of its rows
                    HolderView holderView = (HolderView) msg.obj;
                    int height = 0;
                    for (int i = 0; i < holderView.adapter.getCount(); i++) {
                        // A null convertView makes the adapter build a fresh row used only for
                        // measuring, so rows on screen are untouched.
                        View view = holderView.adapter.getView(i, null, holderView.circle_comment_list);
                        // 0 is an UNSPECIFIED MeasureSpec, so each row reports its natural height.
                        view.measure(0, 0);
                        height += view.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = holderView.circle_comment_list.getLayoutParams();
                    // n rows have n−1 dividers; e.g. 3 rows of 40 px with 2 px dividers give 2*2 +
                    // 120 = 124 px.
                    params.height = (holderView.adapter.getCount() - 1) * holderView.circle_comment_list.getDividerHeight();
                    params.height += height;
                    holderView.circle_comment_list.setLayoutParams(params);
                    return;
                default:
                    return;
            }
        }
    };

    public MsgAdapter(Context context, Handler aHandler, List<MyMsg> data_list) {
        this.context = context;
        this.aHandler = aHandler;
        this.data_list = data_list;
    }

    /**
     * One row's cached views; the ReplyAdapter is created once per inflated row and refilled each
     * time the row is bound.
     */
    class HolderView {
        ImageView avatar;
        MyWrapListView circle_comment_list;
        LinearLayout commentBox;
        TextView content;
        TextView huifu;
        TextView nickname;
        TextView time;
        ReplyAdapter adapter = null;
    }

    @Override
    public int getCount() {
        return this.data_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This fresh holder is kept only when a new row is inflated; a recycled row uses the
        // holder from its tag instead.
        HolderView holderView = new HolderView();
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.msg_item, null);
            holderView.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holderView.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holderView.time = (TextView) convertView.findViewById(R.id.time);
            holderView.content = (TextView) convertView.findViewById(R.id.content);
            holderView.commentBox = (LinearLayout) convertView.findViewById(R.id.commentBox);
            holderView.circle_comment_list = (MyWrapListView) convertView.findViewById(R.id.circle_comment_list);
            holderView.adapter = new ReplyAdapter(this.context);
            holderView.circle_comment_list.setAdapter(holderView.adapter);
            holderView.huifu = (TextView) convertView.findViewById(R.id.huifu);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        final MyMsg myMsg = this.data_list.get(position);
        holderView.nickname.setText(myMsg.getNickname());
        holderView.content.setText(myMsg.getContent());
        holderView.time.setText(Common.timeStamp2Date(myMsg.getTime(), ""));
        // The listener is replaced on every bind so it reports the row's current position, not the
        // one from an earlier bind.
        holderView.huifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("position", position);
                Message msg = Message.obtain();
                msg.setData(b);
                msg.what = 0;
                MsgAdapter.this.aHandler.sendMessage(msg);
            }
        });
        if (myMsg.getLists().size() > 0) {
            holderView.adapter.setData(myMsg.getLists());
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = holderView;
            // The holder travels as msg.obj, so the handler measures that holder's adapter as it
            // stands when the message runs.
            this.showHeighHandle.sendMessageDelayed(msg, 100L);
            holderView.commentBox.setVisibility(View.VISIBLE);
            // replyPosition indexes the same list passed to setData above, so the ruid is that reply's
            // uid.
            holderView.circle_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int replyPosition, long id) {
                    Bundle b = new Bundle();
                    b.putInt("position", position);
                    b.putInt("ruid", myMsg.getLists().get(replyPosition).getUid());
                    Message msg = Message.obtain();
                    msg.setData(b);
                    msg.what = 0;
                    MsgAdapter.this.aHandler.sendMessage(msg);
                }
            });
        } else {
            // A recycled row may still hold an earlier message's replies in its adapter; hiding
            // the box keeps them from showing.
            holderView.commentBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
