/*
 * Shows one chat with the contact whose uid comes from the "com_uid" intent extra. Stored lines
 * for that uid are read from the local database into mDatas, which backs the ChatMessageAdapter.
 * Sending posts the typed text with the uid, and once the server accepts it the text is stored and
 * shown as an outgoing line. While alive, the activity sits in MyPushMessageReceiver.msgListeners,
 * so pushed messages from this contact arrive through onNewMessage and are shown and stored as
 * incoming lines; onDestroy takes it out of that list again.
 */
package com.fenledex.ddm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.adapter.ChatMessageAdapter;
import com.fenledex.ddm.model.ChatMessage;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.model.Message;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//聊天界面
public class ActivityChatting extends ContentBaseActivity implements MyPushMessageReceiver.onNewMessageListener {

	@ViewInject(R.id.id_chat_listView)
	private ListView id_chat_listView;
	@ViewInject(R.id.id_chat_msg)
	private EditText id_chat_msg;
	@ViewInject(R.id.id_chat_send)
	private Button id_chat_send;

	private ChatMessageAdapter mAdapter;

	/**
	 * Rows shown in the list. It is assigned once in init and handed to the adapter, so every
	 * later change is an add to this same object.
	 */
	private List<ChatMessage> mDatas;

	private DDMApplication mApplication;

	// 联系人的com_uid
	private String com_uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);
		
		// Must follow setContentView, because it fills the @ViewInject fields from the inflated
		// layout and init uses id_chat_listView at once.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		mDatas = new ArrayList<ChatMessage>();
		mAdapter = new ChatMessageAdapter(ActivityChatting.this, mDatas);
		id_chat_listView.setAdapter(mAdapter);
		mApplication = (DDMApplication) getApplication();
		// Pairs with the removal in onDestroy; without that removal the receiver would keep
		// calling back into a destroyed activity.
		MyPushMessageReceiver.msgListeners.add(this);
		com_uid = getIntent().getStringExtra("com_uid");
		// A missing, empty or whitespace-only uid counts as bad input.
		if(com_uid == null || com_uid.trim().equals("")){
			Toast.makeText(mApplication, "数据有误", Toast.LENGTH_LONG).show();
			finish();
		}
		initData();
	}

	private void initData() {
		try {
			// Loads the stored lines of this contact (userId is the contact's uid) into the list
			// that init handed to the adapter, so later mDatas.add calls extend it. findAll gives
			// null before the table exists; on DbException the empty list stays in place.
			List<ChatMessage> all = DbUtils.create(mApplication).findAll(ChatMessage.class);
			if (all != null)
				for (ChatMessage line : all)
					if (TextUtils.equals(com_uid, line.getUserId()))
						mDatas.add(line);
			mAdapter.notifyDataSetChanged(); 
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.id_chat_send)
	public void id_chat_send(View v){
		RequestParams params = new RequestParams();
		params.addBodyParameter("com_uid", com_uid);
		final String msg = id_chat_msg.getText().toString();
		// An empty field only shows a hint and sends nothing. Text made only of spaces has a
		// non-zero length and is sent as is.
		if(msg.length() <= 0){
			Toast.makeText(mApplication, "请输入要发送内容", Toast.LENGTH_LONG).show();
		}else{
			params.addBodyParameter("content", msg);
			XUtilsHelper.getInstence(mApplication).send(HttpRequest.HttpMethod.POST, "http://api.example/index.php/Home/Msg/chatsend", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						HttpStatus httpStatus = new Gson().fromJson(responseInfo.result, HttpStatus.class);
						// Status 1 means the server accepted the message. Only then is it saved
						// locally and appended as outgoing (coming=false), under the current
						// user's nickname and the contact's uid.
						if(httpStatus.getStatus() == 1){
							ChatMessage mChatMessage = new ChatMessage();
							mChatMessage.setComing(false);
							mChatMessage.setDate(new Date());
							mChatMessage.setMessage(msg);
							mChatMessage.setNickname(userInfo.getNickname());
							mChatMessage.setUserId(com_uid);
							DbUtils.create(mApplication).save(mChatMessage);
							mDatas.add(mChatMessage);
							mAdapter.notifyDataSetChanged();
						}else{
							// Any status other than 1 shows the server's info text, and the
							// message is neither saved nor listed.
							Toast.makeText(mApplication, httpStatus.getInfo().toString(), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						// Reached when the body does not parse, and also when the local save
						// throws.
						Toast.makeText(mApplication, "解析数据错误", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(mApplication, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		MyPushMessageReceiver.msgListeners.remove(this);
		super.onDestroy();
	}
	@Override
	public void onNewMessage(Message message) {
		// Another contact's line belongs to that contact's chat (MyPushMessageReceiver opens it).
		if (!TextUtils.equals(com_uid, message.getUserId()))
			return;
		try {
			ChatMessage mChatMessage = new ChatMessage();
			mChatMessage.setComing(true);
			// The pushed timestamp is passed straight to Date(long), so it is taken as
			// milliseconds since the epoch.
			mChatMessage.setDate(new Date(message.getTimeSamp()));
			mChatMessage.setMessage(message.getMessage());
			mChatMessage.setUserId(message.getUserId());
			mChatMessage.setNickname(message.getNickname());
			// Marked as read because it arrives while this contact's chat is open.
			mChatMessage.setReaded(true);
			mDatas.add(mChatMessage);
			mAdapter.notifyDataSetChanged();
			// Scrolls to the newest line; with one line this is setSelection(0).
			id_chat_listView.setSelection(mDatas.size() - 1);
			// Saved after it is shown, so a DbException here loses only the stored copy and the
			// line stays on screen.
			DbUtils.create(mApplication).save(mChatMessage);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
