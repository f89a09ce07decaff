/*
 * Lists, page by page, the comments for the message whose id comes from the "mid" intent extra (0
 * when absent), and lets the user adopt one of them. initView wires the ZrcListView's
 * pull-to-refresh and load-more gestures to initData. initData requests page pageIndex and either
 * replaces data_list or extends it. The inner Adapter reads data_list on every call and binds each
 * RMsg to a recycled row whose views are cached in a ViewHold. A row's favicon sends an adopt
 * request for the RMsg tagged on it.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.model.RMsg;
import com.fenledex.ddm.utils.Common;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

@SuppressWarnings("deprecation")
public class ActivityComment extends ContentBaseActivity {
	@ViewInject(R.id.listview)
	private ZrcListView listview;
	/**
	 * The 1-based page number sent as "p". A refresh resets it to 1. It advances after each
	 * non-empty page.
	 */
	private int pageIndex = 1;
	private List<RMsg> data_list;
	private BitmapUtils bitmapUtils;
	private ProgressDialog progressDialog;
	/**
	 * Created lazily on the first successful load, so it stays null until then.
	 */
	private Adapter adapter;
	//入口消息mid
	private int mid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pro);
		ViewUtils.inject(this);
		data_list = new LinkedList<RMsg>();
		mid = getIntent().getIntExtra("mid", 0);
		// Loads each row's avatar from the head URL in getView.
		bitmapUtils = new BitmapUtils(getApplicationContext());
		initView();
		
	}

	private void initView() {
		this.setTitle("我的评论");
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		listview.setFootable(footer);

		listview.setItemAnimForTopIn(R.anim.topitem_in);
		listview.setItemAnimForBottomIn(R.anim.bottomitem_in);

		listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				initData(true);
			}
		});
		listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				initData(false);
			}
		});
		// Starting a refresh here is what loads the first page, through the refresh listener set
		// above.
		listview.refresh();
	}
	//刷新数据
	private void initData(final boolean isref){
		if(isref){
			pageIndex = 1;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mid", mid + "");
		// The page number is sent as a string. A refresh always asks for page 1; load-more asks
		// for whatever pageIndex the last non-empty page left.
		params.addQueryStringParameter("p", pageIndex + "");
		XUtilsHelper.getInstence(getApplicationContext()).send(HttpRequest.HttpMethod.GET, "http://api.example/index.php/Home/Msg/getMyrmsglist", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Type listType = new TypeToken<LinkedList<RMsg>>() { }.getType();
				try {
					// A refresh replaces data_list, a load-more page is added to it. The adapter
					// reads the field on every call. If Gson returns null for an empty body,
					// size() throws and the catch reports failure.
					List<RMsg> page = new Gson().fromJson(responseInfo.result, listType);
					// Worked case: a refresh returning 10 items moves pageIndex from 1 to 2, and
					// startLoadMore then asks for page 2 at once. If page 2 is empty, load-more
					// stops and pageIndex stays 2.
					if(page.size() > 0){
						pageIndex++;
						if(!isref){
							listview.setLoadMoreSuccess();
						}else{
							listview.setRefreshSuccess();
							// After a good first page, the next page is pulled at once without
							// waiting for the user to scroll.
							listview.startLoadMore();
						}
					}else{
						if(!isref)
							listview.stopLoadMore();
						else
							listview.setRefreshFail();
					}
					if(isref)
						data_list = page;
					else
						data_list.addAll(page);
					// The first successful response attaches the adapter after data_list is set,
					// so the first bind already sees the loaded rows. Later responses only notify,
					// since the adapter reads the field directly.
					if(adapter == null){
						adapter = new Adapter();
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					listview.setRefreshSuccess();
				} catch (Exception e) {
					// Ends the running gesture the same way as a network failure, so the list does
					// not stay in its loading state.
					if(!isref)
						listview.stopLoadMore();
					else
						listview.setRefreshFail();
					Toast.makeText(getApplicationContext(), "数据有误", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(!isref)
					listview.stopLoadMore();
				else
					listview.setRefreshFail();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final RMsg rmsg = data_list.get(position);
			ViewHold viewHold;
			// New rows are inflated and wired once; recycled rows reuse the views cached in their
			// tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(ActivityComment.this).inflate(
						R.layout.comment_item, null);
				viewHold.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHold.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHold.date = (TextView) convertView.findViewById(R.id.date);
				viewHold.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
				viewHold.favicon = (ImageView) convertView
						.findViewById(R.id.favicon);
				// Attached only when the row is created, so one listener serves every comment the
				// recycled row later shows.
				viewHold.favicon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 复用的行会换绑评论，取当前绑定在图标上的那条
						final RMsg clicked = (RMsg) v.getTag();
						// Kept in the field so that both callbacks below can dismiss it.
						progressDialog = ProgressDialog.show(ActivityComment.this, null, "请稍后...");
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("rid", clicked.getRid()+"");
						XUtilsHelper.getInstence(getApplicationContext()).send(HttpRequest.HttpMethod.GET, "http://api.example/index.php/Home/Msg/adoptMsg", params, new RequestCallBack<String>(){
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								progressDialog.dismiss();
								try {
									HttpStatus httpStatus = new Gson().fromJson(responseInfo.result, HttpStatus.class);
									Toast.makeText(getApplicationContext(), httpStatus.getInfo().toString(), Toast.LENGTH_LONG).show();
									// The server's info text is shown whatever the status; only
									// status 1 marks the comment as adopted in memory.
									if(httpStatus.getStatus() == 1)
										clicked.setRadopt(1);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(), "执行出错", Toast.LENGTH_LONG).show();
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
				convertView.setTag(viewHold);
			} else
				viewHold = (ViewHold) convertView.getTag();
			// Re-tagged on every bind, so the shared listener acts on the comment the row shows
			// now.
			viewHold.favicon.setTag(rmsg);
			// A null or blank head skips loading an avatar for this row.
			if (rmsg.getHead() != null && !rmsg.getHead().trim().equals(""))
				bitmapUtils.display(viewHold.avatar, rmsg.getHead());
			viewHold.nickname.setText(rmsg.getNickname());
			viewHold.comment_content.setText(rmsg.getRcontent());
			viewHold.date.setText(Common.timeStamp2Date(rmsg.getTime() + "", ""));
			// A radopt of 1 selects the adopted icon; any other value shows the plain one.
			if(rmsg.getRadopt() == 1)
				viewHold.favicon.setImageResource(R.drawable.favicon_adopt);
			else
				viewHold.favicon.setImageResource(R.drawable.favicon);
			return convertView;
		}

	}

	/**
	 * Holds the row's child views, found once per inflated row and stored as the row's tag.
	 */
	class ViewHold {
		ImageView avatar, favicon;
		TextView nickname, date, comment_content;
	}
}
