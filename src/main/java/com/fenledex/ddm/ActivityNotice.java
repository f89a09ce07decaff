/*
 * Shows a paged list of articles fetched over HTTP in a pull-to-refresh list, and opens each
 * article's content in a web view when it is tapped. onCreate builds the list and then calls
 * refresh, and the refresh listener calls initData(false). Reaching the bottom calls
 * initData(true) through the load-more listener. The network callback, the adapter and the click
 * handler all share data_list, and pageIndex holds the number of the next page to request.
 */
package com.fenledex.ddm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenledex.ddm.model.Article;
import com.fenledex.ddm.utils.Common;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class ActivityNotice extends ContentBaseActivity {
	private BitmapUtils bitmapUtils;
	private int pageIndex = 1;
	
	private ZrcListView mListView;
	private List<Article> data_list;
	private NoticeAdpter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notice);
		
		initView();
		bitmapUtils = new BitmapUtils(this);
		data_list = new LinkedList<Article>();
		
		// refresh() fires the refresh listener set in initView, which requests page 1, so
		// data_list and bitmapUtils have to be assigned before this call.
		mListView.refresh();
	}
	
	/**
	 * With loadmore false the request restarts at page 1 and the callback replaces data_list. With
	 * loadmore true it asks for pageIndex and appends. Example: after a refresh succeeds pageIndex
	 * is 2, so the first load-more sends p=2 and, on success, moves pageIndex to 3.
	 */
	private void initData(final boolean loadmore){
		RequestParams params = new RequestParams();
		if (!loadmore) {//刷新数据，不是加载更多
			pageIndex = 1;
		}
		params.addQueryStringParameter("p", pageIndex+"");
		
		XUtilsHelper.getInstence(ActivityNotice.this).
		send(HttpRequest.HttpMethod.GET, "http://content.example//index.php/Home/Article/getList/",
				params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loadmore) {
					mListView.stopLoadMore();
				}else {
					mListView.setRefreshFail("加载失败");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds a
				// LinkedList of Article rather than untyped maps.
				Type listType = new TypeToken<LinkedList<Article>>(){}.getType();
				LinkedList<Article> list = gson.fromJson(responseInfo.result, listType);
				
				// A null result and an empty array are both handled as a failure: a load-more only
				// stops the footer spinner, and a refresh leaves the old rows in place.
				if (list == null || list.size()<=0) {
					if (loadmore) {
						mListView.stopLoadMore();
					}else {
						mListView.setRefreshFail("加载失败");
					}
				}else {
					if (loadmore) {
						// pageIndex advances only after a non-empty page. A failed or
						// empty page keeps its number.
						pageIndex++;
						data_list.addAll(list);
						adapter.notifyDataSetChanged();
						mListView.setLoadMoreSuccess();
					}else {
						// A refresh has just loaded page 1, so pageIndex becomes 2 for the next
						// load-more.
						pageIndex++;
						data_list.clear();
						data_list.addAll(list);
						adapter.notifyDataSetChanged();
						mListView.setRefreshSuccess("加载成功"); // 通知加载成功
						mListView.startLoadMore(); // 开启LoadingMore功能
					}
				}
			}
		});
	}
	
	private void initView(){
		setTitle("公告");
		
		mListView = (ZrcListView) findViewById(R.id.zListView);

		// ====================Adapter====================

		adapter = new NoticeAdpter();
		mListView.setAdapter(adapter);

		// ====================头部刷新样式====================

		SimpleHeader header = new SimpleHeader(ActivityNotice.this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mListView.setHeadable(header);

		// ====================底部刷新样式====================

		SimpleFooter footer = new SimpleFooter(ActivityNotice.this);
		footer.setCircleColor(0xff33bbee);
		mListView.setFootable(footer);

		// ====================条目动画====================

		mListView.setItemAnimForTopIn(R.anim.topitem_in);
		mListView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		
		mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener(){
			@Override
			public void onStart() {
				initData(false);
			}
		});

		mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener(){
			@Override
			public void onStart() {
				initData(true);
			}
		});

		mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Intent intent = new Intent(ActivityNotice.this, ActivityWebView.class);
				// The tapped position indexes data_list directly, and the article's aid is
				// appended to the content path passed as the "url" extra.
				intent.putExtra("url", "http://content.example/index.php/Home/Article/content/id/" + data_list.get(position).getAid());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Reads data_list directly and returns 0 rows while it is null. The click handler also goes by
	 * position, not by getItem.
	 */
	class NoticeAdpter extends BaseAdapter{

		@Override
		public int getCount() {
			return data_list == null? 0:data_list.size();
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
			// Rows are recycled, so a new row is inflated only when the list passes no
			// convertView.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityNotice.this).inflate(R.layout.notice_item, null);
			}
			
			Article article = data_list.get(position);
			// The image is cleared when there is no thumbnail, so a recycled row does not keep the
			// previous article's picture.
			if (article.getThumbnail() != null) {
				ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				bitmapUtils.display(thumbnail, article.getThumbnail());
			} else {
				((ImageView) convertView.findViewById(R.id.thumbnail)).setImageDrawable(null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(article.getTitle());
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// The article's t value is formatted through Common.timeStamp2Date as a date without
			// time of day.
			time.setText(Common.timeStamp2Date(article.getT(), "yyyy-MM-dd"));
			
			return convertView;
		}
		
	}
}
