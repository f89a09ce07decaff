package com.fenledex.ddm.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fenledex.ddm.ActivityChatting;
import com.fenledex.ddm.ActivityDialog;
import com.fenledex.ddm.NavigationDrawerFragment;
import com.fenledex.ddm.model.ChatMessage;
import com.fenledex.ddm.model.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Takes each pushed message (JSON of model.Message): counts it as unread, refreshes the drawer and
 * hands it to the screens listening. An emergency call (one with latitude and longitude) opens
 * ActivityDialog; a chat line (a sender's userId, not mtype 100) opens ActivityChatting when no
 * chat screen listens, stored first so that screen shows it.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	public interface onNewMessageListener {
		void onNewMessage(Message message);
	}

	public static List<onNewMessageListener> msgListeners = new ArrayList<onNewMessageListener>();

	/** Unread pushed messages; ActivityMsg and ActivityQADetails set it back to 0. */
	public static int mNewNum = 0;

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Message msg = new Gson().fromJson(message, Message.class);
		mNewNum++;
		if (NavigationDrawerFragment.single != null) {
			NavigationDrawerFragment.single.UpdateAdapter();
		}
		boolean chatOpen = false;
		for (onNewMessageListener listener : new ArrayList<onNewMessageListener>(msgListeners)) {
			chatOpen |= listener instanceof ActivityChatting
					&& TextUtils.equals(msg.getUserId(), ((ActivityChatting) listener).getIntent().getStringExtra("com_uid"));
			listener.onNewMessage(msg);
		}
		Intent intent = null;
		if (msg.getLatitude() != null && msg.getLongitude() != null) {
			intent = new Intent(context, ActivityDialog.class);
			intent.putExtra("message", msg.getMessage());
			intent.putExtra("latitude", msg.getLatitude());
			intent.putExtra("longitude", msg.getLongitude());
		} else if (msg.getMtype() != 100 && msg.getUserId() != null && !chatOpen) {
			// kept like ActivityChatting keeps the lines it gets, so the new screen shows it
			ChatMessage chat = new ChatMessage();
			chat.setComing(true);
			chat.setDate(new Date(msg.getTimeSamp()));
			chat.setMessage(msg.getMessage());
			chat.setUserId(msg.getUserId());
			chat.setNickname(msg.getNickname());
			try {
				DbUtils.create(context).save(chat);
			} catch (DbException e) {
				e.printStackTrace();
			}
			intent = new Intent(context, ActivityChatting.class);
			intent.putExtra("com_uid", msg.getUserId());
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
