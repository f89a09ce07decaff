/*
 * Shows the user's messages or answers in a pull-to-refresh list and lets them post a reply to one
 * message from a bottom input bar. The list fills page by page from a GET endpoint chosen by two
 * action-bar tabs, with `requestUrl` and `pageIndex` shared between the tab handlers and the
 * network callbacks. A reply starts when the adapter posts a message to `aHandler`; after a 500 ms
 * delay `tHandler` shows the keyboard. `btn_send` then posts the text and appends the returned
 * reply to that message. A global layout listener keeps the keyboard height estimate current so
 * the visible list height can be worked out.
 */
package com.fenledex.ddm;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenledex.ddm.adapter.MsgAdapter;
import com.fenledex.ddm.model.MyMsg;
import com.fenledex.ddm.model.RMsg;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class ActivityMsg extends ContentBaseActivity {

	

	/**
	 * Pull-down calls `initData(false)` and load-more calls `initData(true)`; both run through the
	 * listeners set in `initView`.
	 */
	private ZrcListView mListView;
	private MsgAdapter adapter;
	/**
	 * Shared with the adapter, so every change here must be followed by `notifyDataSetChanged`.
	 */
	private List<MyMsg> data_list;

	/**
	 * Next page to request; a refresh resets it to 1 and each non-empty answer advances it by one.
	 */
	private int pageIndex;

	private EditText id_chat_msg;

	private InputMethodManager inputManager;

	private RelativeLayout ly_chat_bottom;

	/**
	 * Reply target sent as `ruid` only when above 0, so 0 means the reply is not aimed at a
	 * particular answer.
	 */
	private int currentRuid=0;

	private MyMsg lastListData;
	

	/**
	 * Time of the last forced keyboard show; the layout listener ignores shrinks within 1000 ms of
	 * it.
	 */
	private long lastKeyboardShowTime = 0l;
	private int listViewVisibleHeight;

	private boolean listenerStatus = false;


	/**
	 * Starting guesses only: `onCreate` sets it to half the screen height and the layout listener
	 * overwrites it on each layout pass.
	 */
	private int keyboardHeight = 550;

	private RelativeLayout msg_loyout;

	private int screenHeight = 1280;

	private int statusBarHeight = 300;

	private ProgressDialog progressDialog;

	/**
	 * Relative path joined to the API base; the tab buttons switch it, and `initData` compares
	 * against it to drop stale answers.
	 */
	private String requestUrl = "index.php/Home/Msg/getmymsg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		
		// Opening this screen counts as reading new pushes, so the unread count is cleared and the
		// drawer redrawn to show it.
		if (MyPushMessageReceiver.mNewNum > 0) {

			MyPushMessageReceiver.mNewNum = 0;

			NavigationDrawerFragment.single.UpdateAdapter();

		}
		
		pageIndex = 1;
		
		data_list = new LinkedList<MyMsg>();
		
		  // With a 1280 px display the first keyboard estimate is 640 px.
		  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		  
		  screenHeight = wm.getDefaultDisplay().getHeight(); // 手机屏幕的高度
		  keyboardHeight = screenHeight / 2;
		  
		  this.getWindow();

		// The adapter must exist before `initView`, which attaches it to the list, and it is given
		// `aHandler` so rows can start a reply.
		adapter = new MsgAdapter(this, aHandler, data_list);
		initView();
		// Starts a pull-down refresh, which loads page 1 through `initData(false)`; it must follow
		// `initView`, where `mListView` is assigned.
		mListView.refresh(); // 主动下拉刷新
		// Needs `msg_loyout` from `initView`; the input bar is then hidden until a row asks for a
		// reply.
		this.addOnGlobalLayoutListener();
		this.clearReplyEditFocusable();
	}
	/**
	 * Message 0 carries the row `position` and `ruid` in its data bundle; it shows the input bar
	 * and hands off to `tHandler`.
	 */
	private Handler aHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ly_chat_bottom.setVisibility(View.VISIBLE);
				setReplyEditFocusable();
				currentPosition = msg.getData().getInt("position");
				currentRuid = msg.getData().getInt("ruid");
				// The 500 ms delay gives the input bar time to become visible before the keyboard
				// is forced open.
				tHandler.sendEmptyMessageDelayed(0, 500);
				break;
			default:
				break;
			}

		};

	};
	
	/**
	 * Opens the keyboard on the reply field, records when, and shifts `currentPosition`. A row
	 * position p becomes p + header count + 1, so `btn_send` reads index p + header count; with p
	 * = 3 and one header, index 4.
	 */
	private Handler tHandler = new Handler() {

		public void handleMessage(Message msg) {
			setReplyEditFocusable();
			inputManager.showSoftInput(id_chat_msg, InputMethodManager.SHOW_FORCED);
			lastKeyboardShowTime = System.currentTimeMillis();
			setYOffset();
			currentPosition += 1;
		};

	};

	private void initView() {
		
		this.setTitle("消息");
		
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.bar_section_layout, null);
		getActionBar().setCustomView(actionbarLayout,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT));
		ActionBar.LayoutParams mP = (ActionBar.LayoutParams) actionbarLayout
				.getLayoutParams();
		// Clears the horizontal gravity bits and sets center-horizontal, keeping any vertical
		// gravity, so the tab bar sits in the middle.
		mP.gravity = mP.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK
				| Gravity.CENTER_HORIZONTAL;
		getActionBar().setCustomView(actionbarLayout, mP);

		RadioButton rb0 = (RadioButton) actionbarLayout.findViewById(R.id.rb0);
		rb0.setText("我的消息");
		RadioButton rb1 = (RadioButton) actionbarLayout.findViewById(R.id.rb1);
		rb1.setText("我的回答");
		
		rb0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both tabs empty the list at once so rows from the other tab are not shown while
				// the new request runs.
				data_list.clear();
				adapter.notifyDataSetChanged();
				requestUrl = "index.php/Home/Msg/getmymsg";
				mListView.refresh();

			}
		});
		
		rb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				data_list.clear();
				adapter.notifyDataSetChanged();
				requestUrl = "index.php/Home/Msg/getMyrmsg";
				mListView.refresh();

			}
		});
		id_chat_msg = (EditText) findViewById(R.id.id_chat_msg);
		
		mListView = (ZrcListView) findViewById(R.id.listview);
		
		
		mListView.setAdapter(adapter);

		// 设置下拉刷新的样式
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mListView.setHeadable(header);

		// 设置加载更多的样式
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		mListView.setFootable(footer);

		// 设置列表项出现动画
		mListView.setItemAnimForTopIn(R.anim.topitem_in);
		mListView.setItemAnimForBottomIn(R.anim.bottomitem_in);

		// 下拉刷新事件回调
		mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {

				initData(false);

			}
		});

		// 加载更多事件回调
		mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {

				initData(true);

			}

		});

		//添加回复视图事件
		ly_chat_bottom = (RelativeLayout) findViewById(R.id.ly_chat_bottom);
		
		msg_loyout = (RelativeLayout) findViewById(R.id.msg_loyout);
		 // 得到InputMethodManager的实例
		inputManager = (InputMethodManager) id_chat_msg.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Lifting a finger on the list closes an open reply bar and its keyboard; returning false
		// lets the list still scroll and take clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (ly_chat_bottom.getVisibility() == View.VISIBLE) {
						clearReplyEditFocusable();
					}
					break;
				}
				return false;
			}
		});
		// Opens the comment screen for the tapped message by its `mid`; `position` is used
		// directly as an index into `data_list`.
		mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivityMsg.this,
						ActivityComment.class);
				
				intent.putExtra("mid", data_list.get(position).getMid());
				
				startActivity(intent);

			}
		});
		
	}
/**加载消息列表
	 * 
	 * @param loadmore 是否是更多加载
	 */

	private void initData(final boolean loadmore) {

		RequestParams params = new RequestParams();
		// A refresh always starts again from page 1; a load-more keeps the page the last answer
		// advanced to.
		if (!loadmore) {
			pageIndex = 1;
			
		}

		params.addQueryStringParameter("p", pageIndex + "");
		// The tab this request is for. An answer that comes after a switch to the other tab is
		// dropped; a dropped load-more only ends its loading state.
		final String url = requestUrl;

		XUtilsHelper.getInstence(this).send(HttpRequest.HttpMethod.GET, "http://api.example/"+requestUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!url.equals(requestUrl)) {
							if (loadmore)
								mListView.setLoadMoreSuccess();
							return;
						}

						Gson gson = new Gson();
						Type listType = new TypeToken<LinkedList<MyMsg>>() {
						}.getType();
						// Gson returns null for an empty body, so the check below treats null and
						// an empty array the same way.
						List<MyMsg> list = gson.fromJson(responseInfo.result,
								listType);
						if (list != null && list.size() > 0) {
							if (loadmore) {
								// After a refresh of page 1 the index becomes 2, so the first
								// load-more asks for page 2.
								pageIndex++;

								data_list.addAll(list);

								adapter.notifyDataSetChanged();

								mListView.setLoadMoreSuccess();

							} else {

								pageIndex++;
								// A refresh replaces the whole list, then turns load-more back on
								// in case an earlier empty page had stopped it.
								data_list.clear();
								data_list.addAll(list);
								adapter.notifyDataSetChanged();
								mListView.setRefreshSuccess("加载成功"); // 通知加载成功
								mListView.startLoadMore(); // 开启LoadingMore功能
							}
						} else {
							// An empty page ends load-more for good, until the next refresh; an
							// empty refresh is shown as a failure.
							if (loadmore) {
								mListView.stopLoadMore();
							} else {
								mListView.setRefreshFail("加载失败"); // 通知加载失败
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!url.equals(requestUrl)) {
							if (loadmore)
								mListView.setLoadMoreSuccess();
							return;
						}
						// Network failure ends the spinner the same way an empty answer does.
						if (loadmore) {
							mListView.stopLoadMore();
						} else {
							mListView.setRefreshFail("加载失败"); // 通知加载失败
						}

					}
				});
	}
	

	private int currentPosition;

	

	/**
	 * Visible list height above the keyboard and input bar, e.g. 1280 - 640 - 100 - 300 = 240 with
	 * a 100 px bar. It also adds the header count to `currentPosition`, and the returned value is
	 * not read by `tHandler`.
	 */
	private int setYOffset() {

		listViewVisibleHeight = screenHeight - keyboardHeight
				- ly_chat_bottom.getHeight() - statusBarHeight;

		currentPosition += mListView.getHeaderViewsCount();
		
		return listViewVisibleHeight;

	}

	/**
	 * Shows the input bar and makes the field focusable before asking for focus; focus requests on
	 * a non-focusable view have no effect.
	 */
	private void setReplyEditFocusable() {
		ly_chat_bottom.setVisibility(View.VISIBLE);
		id_chat_msg.setFocusable(true);
		id_chat_msg.setFocusableInTouchMode(true);
		id_chat_msg.requestFocus();
	}

	/**
	 * Reverses `setReplyEditFocusable` and hides the keyboard using the field's window token.
	 */
	private void clearReplyEditFocusable() {
		ly_chat_bottom.setVisibility(View.GONE);
		id_chat_msg.setFocusable(false);
		id_chat_msg.setFocusableInTouchMode(false);
		id_chat_msg.clearFocus();
		inputManager.hideSoftInputFromWindow(id_chat_msg.getWindowToken(),
				0);
	}

	

	/**
	 * Runs on every layout pass of the root layout, so it must stay cheap and must not trigger a
	 * new layout each time.
	 */
	private void addOnGlobalLayoutListener() {
		msg_loyout.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								
								
								// The root height minus the list height shows how much space the
								// keyboard and other views take up.
								int viewDistanceFromBottom = mListView
										.getRootView().getHeight()
										- mListView.getHeight();
								// Appends `lastListData` once: only when the taken space is below
								// the visible-height estimate, more than 1000 ms after the
								// keyboard was shown, with the flag set and a row pending. The
								// flag is then cleared.
								if (viewDistanceFromBottom < listViewVisibleHeight
										&& System.currentTimeMillis()
												- lastKeyboardShowTime > 1000l
										&& listenerStatus && lastListData != null) {

									data_list.add(lastListData);

									adapter.notifyDataSetChanged();
									listenerStatus = false;

									Rect r = new Rect();
									// 获取当前界面可视部分
									mListView.getWindowVisibleDisplayFrame(r);

									// 获取屏幕的高度
									int screenHeight = mListView.getRootView()
											.getHeight();

									// Keyboard height read as the part of the root view outside
									// the window's visible frame.
									keyboardHeight = screenHeight
											- (r.bottom - r.top);

								} else {

									int statusHeight;

									
										 
										 

										// 获取当前界面可视部分
										
										Rect rect = new Rect();
									msg_loyout		.getWindowVisibleDisplayFrame(rect);
										statusHeight = rect.bottom - rect.top;
									
									
									int height = msg_loyout.getHeight();

									// Estimate taken from the layout height, e.g. 1280 - 900 + 300
									// = 680.
									keyboardHeight = screenHeight - height
											+ statusBarHeight;
								}

							};
						});
	}

	/**
	 * Called from the layout's send button; whitespace-only text is refused with a toast and no
	 * request is made.
	 */
	public void btn_send(View v) {

		final String send_text = id_chat_msg.getText().toString();

		if (send_text.trim().equals("")) {
			Toast.makeText(getApplicationContext(), "回复消息不能为空", Toast.LENGTH_LONG).show();
		} else {

			// Cancelable dialog, so the user can dismiss it while the POST is still running.
			progressDialog = ProgressDialog.show(this, null, "请稍等...",
					false, true);

			RequestParams params = new RequestParams();
			if (currentRuid>0) {
				
				params.addBodyParameter("ruid", currentRuid+"");
			}
			
			// `currentPosition - 1` is the list index of the message being replied to, as set up
			// by `aHandler` and `tHandler`.
			params.addBodyParameter("mid", data_list.get(currentPosition-1).getMid()  + "");
			params.addBodyParameter("rcontent", send_text);
			
			
			XUtilsHelper.getInstence(getApplicationContext()).send(HttpRequest.HttpMethod.POST,
					"http://api.example/index.php/Home/Rmsg/add", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {

								Gson gson = new Gson();
								
								RMsg rmsg = gson.fromJson(responseInfo.result, RMsg.class);

								// The returned reply is added to that message's own reply list, so
								// the row shows it without reloading the page.
								data_list.get(currentPosition-1).getLists().add(rmsg);

								adapter.notifyDataSetChanged();
								
								
								

							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"执行出错", Toast.LENGTH_LONG).show();
							}

							progressDialog.dismiss();
							clearReplyEditFocusable();

						}

						@Override
						public void onFailure(HttpException error, String msg) {

							// On failure the input bar stays open with the text, so the user can
							// send it again.
							progressDialog.dismiss();
						}

					});

		}

	}

}
