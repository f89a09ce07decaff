/*
 * Shows one question message and its replies, fetched by the id in the "mid" intent extra, and
 * lets the user delete a reply by long-press, post a reply, pay for the message or grab it.
 * onCreate reads the id and calls initData, whose success callback stores the parsed Msg in the
 * msg field, fills the header views and then calls loadRmsg to fill rlist. rlist is shared by the
 * network callbacks and the inner Adapter, and each change to it is followed by
 * notifyDataSetChanged. The send, pay and grab handlers read msg, so they depend on initData
 * having succeeded first. Every request goes through the XUtilsHelper instance, and replies are
 * parsed with Gson or JSONObject.
 */
package com.fenledex.ddm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.model.Msg;
import com.fenledex.ddm.model.RMsg;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.fenledex.ddm.utils.Common;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 问答详情
 * 
 */
public class ActivityQADetails extends ContentBaseActivity {
	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject(this) in onCreate, after
	 * setContentView, so they are null before that call.
	 */
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.chat_listView)
	private ListView chat_listView;// 消息列表
	/**
	 * Pay button, shown by loadRmsg when the reply status text says the message is unpaid or when
	 * a fallback response carries a nonzero amount, and hidden again after a successful payment.
	 */
	@ViewInject(R.id.id_payment)
	private Button id_payment;
	@ViewInject(R.id.common_parent)
	private RelativeLayout common_parent;
	@ViewInject(R.id.avatar)
	private ImageView avatar;
	@ViewInject(R.id.nickname)
	private TextView nickname;
	@ViewInject(R.id.msg_title)
	private TextView msg_title;
	@ViewInject(R.id.adddate)
	private TextView adddate;

	@ViewInject(R.id.pic_1)
	private ImageView pic_1;
	@ViewInject(R.id.pic_2)
	private ImageView pic_2;
	@ViewInject(R.id.pic_3)
	private ImageView pic_3;

	@ViewInject(R.id.money)
	private TextView money;
	@ViewInject(R.id.rcount)
	private TextView rcount;

	/**
	 * Grab button, made visible by initData only when the message type is 2.
	 */
	@ViewInject(R.id.bullet)
	private Button bullet;

	@ViewInject(R.id.ly_chat_bottom)
	private RelativeLayout ly_chat_bottom;// 发消息条

	@ViewInject(R.id.id_chat_msg)
	private EditText id_chat_msg;// 要发的消息

	@ViewInject(R.id.msg_type)
	private TextView msg_type;

	@ViewInject(R.id.distance)
	private TextView distance;

	@ViewInject(R.id.wtime)
	private TextView wtime;

	/**
	 * Replies shown by Adapter; created only when a valid id arrives, replaced by loadRmsg,
	 * trimmed by delete and appended to by sendMessage.
	 */
	private List<RMsg> rlist;
	/**
	 * Message id from the "mid" extra; getIntExtra returns 0 when the extra is absent, and 0 stops
	 * all loading.
	 */
	private int id;
	private BitmapUtils bitmapUtils;
	private Adapter adapter;
	/**
	 * Shared by the send, pay and grab handlers; each callback dismisses whatever dialog this
	 * field holds when the response arrives.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Parsed message, null until initData's success callback runs and also when parsing fails.
	 */
	private Msg msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_details);
		// 当消息数量不为0时清除
		if (MyPushMessageReceiver.mNewNum > 0) {
			MyPushMessageReceiver.mNewNum = 0;
			NavigationDrawerFragment.single.UpdateAdapter();
		}
		// Must follow setContentView so the injected views can be found in the inflated layout.
		ViewUtils.inject(this);
		setTitle("问答详情");
		id = getIntent().getIntExtra("mid", 0);
		if (id == 0) {
			Toast.makeText(this, "获取信息有误", Toast.LENGTH_LONG).show();
		} else {
			bitmapUtils = new BitmapUtils(this);
			rlist = new LinkedList<RMsg>();

			// 加载数据
			initData(id);

			// initData only starts an asynchronous request, so attaching the adapter afterwards is
			// fine; the list begins empty and fills when loadRmsg refreshes it.
			adapter = new Adapter();
			chat_listView.setAdapter(adapter);

			// Raises the send bar above the list inside common_parent, and invalidate makes the
			// parent redraw with the new order.
			ly_chat_bottom.bringToFront();
			common_parent.invalidate();

			chat_listView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// "确定" sits on the negative button and performs the delete; the
							// neutral "取消" has no listener and only closes the dialog.
							AlertDialog.Builder alert = new AlertDialog.Builder(
									ActivityQADetails.this);
							alert.setMessage("确定删除")
									.setNegativeButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The final position is captured so the callback can
													// read and remove the same row; the reply's rid is
													// sent as the "id" query value.
													RequestParams params = new RequestParams();
													params.addQueryStringParameter(
															"id", ""
																	+ rlist.get(position)
																			.getRid());
													XUtilsHelper
															.getInstence(
																	ActivityQADetails.this)
															.send(HttpRequest.HttpMethod.GET,
																	"http://service.example/index.php/Home/Rmsg/Reply_del",
																	params,
																	new RequestCallBack<String>() {

																		@Override
																		public void onSuccess(
																				ResponseInfo<String> responseInfo) {
																			Gson gson = new Gson();
																			try {
																				HttpStatus status = gson
																						.fromJson(
																								responseInfo.result,
																								HttpStatus.class);
																				// Only status 1 removes the row locally; the
																				// server's info text is shown as a toast in both
																				// cases.
																				if (status
																						.getStatus() == 1) {
																					rlist.remove(position);
																					adapter.notifyDataSetChanged();
																				}
																				Toast.makeText(
																						getApplicationContext(),
																						status.getInfo()
																								.toString(),
																						Toast.LENGTH_LONG)
																						.show();
																			} catch (Exception e) {
																				// Any parse or access error, such as a body that is
																				// not JSON, ends here with a generic server-error
																				// toast.
																				Toast.makeText(
																						getApplicationContext(),
																						"服务器返回错误",
																						Toast.LENGTH_LONG)
																						.show();
																			}
																		}

																		@Override
																		public void onFailure(
																				HttpException error,
																				String msg) {
																			Toast.makeText(
																					getApplicationContext(),
																					msg,
																					Toast.LENGTH_LONG)
																					.show();
																		}
																	});
												}
											}).setNeutralButton("取消", null);
							alert.show();
							// Returning true consumes the long click, so no ordinary item click
							// follows it.
							return true;
						}
					});
		}
	}

	// 加载数据
	private void initData(int id) {
		// The message id is appended to the URL path rather than sent as a parameter.
		XUtilsHelper
				.getInstence(this)
				.send(HttpRequest.HttpMethod.GET,
						"http://service.example/index.php/Home/Msg/getMsg/mid/" + id,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException err, String msg) {
								Toast.makeText(ActivityQADetails.this, msg,
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								Gson gson = new Gson();
								try {
									// A parse exception is turned into null so that it takes the
									// same error path as an empty result, and loadRmsg is then
									// never called.
									msg = gson.fromJson(responseInfo.result,
											Msg.class);
								} catch (Exception e) {
									msg = null;
								}
								if (msg == null) {
									Toast.makeText(getApplicationContext(), "服务器返回错误",
											Toast.LENGTH_LONG).show();
									return;
								}
								if (msg.getMtype() == 2) {
									bullet.setVisibility(View.VISIBLE);
								}
								// The avatar is loaded only for a non-blank head URL; otherwise
								// the layout's default image stays.
								if (msg.getHead() != null
										&& !msg.getHead().trim().equals("")) {
									bitmapUtils.display(avatar, msg.getHead());
								}
								nickname.setText(msg.getNickname());
								money.setText(msg.getMoney());
								rcount.setText("" + msg.getRcount());
								msg_title.setText(msg.getContent());
								adddate.setText(Common.timeStamp2Date(
										msg.getTime(), ""));

								// pic holds comma-separated image URLs, of which at most three are
								// shown. For "a,b", pics has length 2, so pic_1 and pic_2 become
								// visible and pic_3 is hidden. For ",,", the split drops trailing
								// empty strings, so the length is 0 and all three are hidden.
								String pic = msg.getPic();
								pic = pic == null ? "" : pic;
								if (!pic.trim().equals("")) {
									String[] pics = pic.split(",");
									if (pics.length > 0) {
										pic_1.setVisibility(View.VISIBLE);
										pic_2.setVisibility(pics.length > 1 ? View.VISIBLE : View.GONE);
										pic_3.setVisibility(pics.length > 2 ? View.VISIBLE : View.GONE);
									} else {
										pic_1.setVisibility(View.GONE);
										pic_2.setVisibility(View.GONE);
										pic_3.setVisibility(View.GONE);
									}
									// Index 0 goes to pic_1, 1 to pic_2 and 2 to pic_3; the break
									// after the third ignores any further URLs.
									for (int i = 0; i < pics.length; i++) {
										if (i == 0) {
											bitmapUtils.display(pic_1, pics[i]);
										} else if (i == 1) {
											bitmapUtils.display(pic_2, pics[i]);
										} else if (i == 2) {
											bitmapUtils.display(pic_3, pics[i]);
											break;
										}
									}

								} else {
									pic_1.setVisibility(View.GONE);
									pic_2.setVisibility(View.GONE);
									pic_3.setVisibility(View.GONE);
								}

								// Type 1 is online help; any other type is a meet-up, which also
								// shows the response distance in kilometres and the wait time in
								// minutes.
								if (msg.getMtype() == 1) {
									msg_type.setText("【线上帮】");
								} else {
									msg_type.setText("【见面帮】");
									distance.setText("响应距离" + msg.getDistance()
											+ "公里");
									wtime.setText("等待时间" + msg.getWtime()
											+ "分钟");
								}
								// 加载消息列表
								loadRmsg();
							}
						});
	}

	/**
	 * Fetches the replies for msg.getMid(), so it may run only after msg is set. It runs from
	 * initData's success callback and again after a payment succeeds.
	 */
	private void loadRmsg() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mid", "" + msg.getMid());
		XUtilsHelper
				.getInstence(this)
				.send(HttpRequest.HttpMethod.GET,
						"http://service.example/index.php/Home/Rmsg/getRmsgdlist", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								Gson gson = new Gson();
								// The progress bar is hidden on both success and failure, so it
								// disappears whatever the response holds.
								progressBar.setVisibility(View.GONE);
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									// A status of zero or below carries info as plain text, which
									// is shown. A positive status carries info as an object
									// holding its own "info" text and a "message" JSON array text.
									int status = jsonObject.getInt("status");
									if (status <= 0) {
										String info = jsonObject
												.getString("info");
										Toast.makeText(getApplicationContext(),
												info.toString(),
												Toast.LENGTH_LONG).show();
									} else {
										JSONObject info = jsonObject
												.getJSONObject("info");
										// Text containing "没付钱" shows the pay button; this branch
										// never hides it.
										if (info.getString("info").indexOf(
												"没付钱") > -1) {
											id_payment.setVisibility(View.VISIBLE);
										} else if (info.getString("info")
												.indexOf("进行中") > -1) {

										}
										String messaage = info
												.getString("message");
										// An empty array text "[]" skips the update and leaves the
										// current rlist unchanged.
										if (!messaage.equals("[]")) {
											// The anonymous TypeToken subclass keeps the generic
											// LinkedList<RMsg> type so Gson can build RMsg
											// elements.
											Type listType = new TypeToken<LinkedList<RMsg>>() {
											}.getType();
											LinkedList<RMsg> list = gson
													.fromJson(messaage,
															listType);
											// clear then addAll replaces the list in place,
											// keeping the same instance the adapter reads.
											rlist.clear();
											rlist.addAll(list);
											adapter.notifyDataSetChanged();
										}
									}
								} catch (Exception e) {
									// When the expected shape is missing, for example when info is
									// text instead of an object, the body is parsed again as
									// HttpStatus. "ing" only shows a progress toast, an amount of
									// "0.00" hides the pay button, and anything else shows the
									// info text and the pay button.
									HttpStatus status = gson.fromJson(
											responseInfo.result,
											HttpStatus.class);
									if (status.getInfo().toString()
											.equals("ing")) {
										Toast.makeText(getApplicationContext(),
												"进行中...", Toast.LENGTH_SHORT)
												.show();
									} else if (msg.getMoney().equals("0.00")) {
										id_payment.setVisibility(View.GONE);
									} else {
										Toast.makeText(getApplicationContext(),
												status.getInfo().toString(),
												Toast.LENGTH_LONG).show();
										id_payment.setVisibility(View.VISIBLE);
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressBar.setVisibility(View.GONE);
							}
						});
	}

	@OnClick(R.id.ibtn_chat_right)
	public void sendMessage(View v) {
		// The dialog is not indeterminate and can be cancelled, so the user can close it while the
		// post is still running.
		progressDialog = ProgressDialog.show(this, null, "请稍等...", false, true);
		RequestParams params = new RequestParams();
		// The reply text and message id go in the POST body, not the query string.
		params.addBodyParameter("rcontent", id_chat_msg.getText().toString());
		params.addBodyParameter("mid", "" + id);

		XUtilsHelper
				.getInstence(this)
				.send(HttpRequest.HttpMethod.POST,
						"http://service.example/index.php/Home/Rmsg/add", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								progressDialog.dismiss();
								try {
									Gson gson = new Gson();
									RMsg rmsg = gson.fromJson(
											responseInfo.result, RMsg.class);
									// A reply parsed as null counts as a failure. When adopt is 1
									// the reply is added to the list and the screen stays open;
									// otherwise a success toast is shown and the activity closes.
									if (rmsg == null)
										Toast.makeText(getApplicationContext(),
												"评论失败", Toast.LENGTH_LONG)
												.show();
									else if (msg.getAdopt() == 1) {
										rlist.add(rmsg);
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(getApplicationContext(),
												"评论成功", Toast.LENGTH_LONG)
												.show();
										finish();
									}

								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"执行出错", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							}
						});

	}

	/**
	 * Touches that reach the activity hide the keyboard opened for the message field before normal
	 * handling continues.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(id_chat_msg.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(id_chat_msg.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	@OnClick(R.id.id_payment)
	public void payment_click(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// After the user confirms, the payment request runs; on status 1 the pay button is hidden
		// and loadRmsg refreshes the replies and status text.
		alert.setMessage("确定付款").setOnCancelListener(null)
				.setNegativeButton("支付", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = ProgressDialog.show(
								ActivityQADetails.this, null, "请稍等...");
						XUtilsHelper
								.getInstence(getApplicationContext())
								.send(HttpRequest.HttpMethod.GET,
										"http://service.example/index.php/Home/Msg/paymsg/mid/"
												+ id,
										new RequestCallBack<String>() {
											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												progressDialog.dismiss();
												Gson gson = new Gson();
												try {
													HttpStatus status = gson
															.fromJson(
																	responseInfo.result,
																	HttpStatus.class);
													if (status.getStatus() == 1) {
														msg.getWtime();
														id_payment
																.setVisibility(View.GONE);
														loadRmsg();
													} else {
														Toast.makeText(
																getApplicationContext(),
																status.getInfo()
																		.toString(),
																Toast.LENGTH_LONG)
																.show();
													}
												} catch (Exception e) {
													Toast.makeText(getApplicationContext(),
															"解析数据错误", Toast.LENGTH_LONG).show();
												}
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												progressDialog.dismiss();
												Toast.makeText(
														getApplicationContext(),
														msg, Toast.LENGTH_LONG)
														.show();
											}
										});

					}
				});
		alert.show();

	}

	@OnClick(R.id.bullet)
	public void bullet_click(View v) {
		// Sends the message id, the signed-in user's uid and the current location from locData,
		// which the base activity provides.
		progressDialog = ProgressDialog.show(this, null, "请稍等...");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mid", "" + id);
		params.addQueryStringParameter("guid", ""
				+ BaseActivity.userInfo.getUid());
		params.addQueryStringParameter("longitude", ""
				+ locData.longitude);
		params.addQueryStringParameter("latitude", ""
				+ locData.latitude);

		XUtilsHelper
				.getInstence(getApplicationContext())
				.send(HttpRequest.HttpMethod.GET,
						"http://service.example/index.php/Home/Msg/grabMsg", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								progressDialog.dismiss();
								try {
									Gson gson = new Gson();
									HttpStatus status = gson.fromJson(
											responseInfo.result,
											HttpStatus.class);
									// Status 1 opens ActivityNav with the message's coordinates
									// and author uid, all read from msg, so this needs initData to
									// have succeeded.
									if (status.getStatus() == 1) {

										Intent intent = new Intent(
												ActivityQADetails.this,
												ActivityNav.class);
										intent.putExtra("mid", id);
										intent.putExtra("longitude",
												msg.getLongitude());
										intent.putExtra("latitude",
												msg.getLatitude());
										intent.putExtra("guid", msg.getUid());
										startActivity(intent);

									} else {
										Toast.makeText(getApplicationContext(),
												status.getInfo().toString(),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"解析数据错误", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							}
						});
	}

	/**
	 * Builds rows straight from rlist by position; the count always equals the list size at the
	 * time of the call.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rlist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and a new one inflated only when none is given; its child
			// views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ActivityQADetails.this.getApplicationContext())
						.inflate(R.layout.msg_item, null);
			}
			TextView nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			content.setTextColor(Color.BLACK);

			RMsg msg = rlist.get(position);
			nickname.setText(msg.getNickname());
			time.setText(Common.timeStamp2Date(msg.getTime() + "", null));

			content.setText(msg.getRcontent());
			return convertView;
		}

	}

}
