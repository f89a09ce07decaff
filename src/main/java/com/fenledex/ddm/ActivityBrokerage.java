/*
 * Shows a pull list of commission records, fetched once from the server when the screen opens.
 * initView styles the list's header, footer and item animations, then creates dealloglist and
 * binds the adapter that reads it. initData sends a GET whose callback turns each element of a
 * JSON array into a Deallog, adds it to that list and refreshes the adapter.
 */
package com.fenledex.ddm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class ActivityBrokerage extends ContentBaseActivity {
	/**
	 * Holds the two TextViews of one row; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHold{
		public TextView dealmoney;
		public TextView time;
	}
	@ViewInject(R.id.listview)
	private ZrcListView listview;
	
	private Adapter adapter;
	/**
	 * Read directly by the adapter for count and rows; get(position) on a LinkedList walks from an
	 * end, so each row lookup costs time in proportion to the list length.
	 */
	private List<Deallog> dealloglist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("佣金记录");
		setContentView(R.layout.activity_brokerage);
		ViewUtils.inject(this);
		// initView must run first because the response callback writes to the list and adapter it
		// creates.
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 设置Header（顶部）
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);
		// 设置Footer（底部）
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		listview.setFootable(footer);

		// 设置列表项出现动画
		listview.setItemAnimForTopIn(R.anim.topitem_in);
		listview.setItemAnimForBottomIn(R.anim.bottomitem_in);

		// 初始化数据
		dealloglist = new LinkedList<Deallog>();
		adapter = new Adapter();
		listview.setAdapter(adapter);
	}
	
	private void initData() {
		XUtilsHelper.getInstence(this)
				.send(HttpRequest.HttpMethod.GET,
						"http://api.example/index.php/Home/User/getrewardlist",
						new RequestCallBack<String>() {

							// A failed request is ignored, leaving the list empty with no message.
							@Override
							public void onFailure(HttpException error,
									String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									// Expects a top-level array of objects with string fields
									// "dealmoney" and "time", e.g.
									// [{"dealmoney":"12.50","time":"..."}] gives one row; if a
									// later element is malformed, the rows added before it stay
									// and the error toast is shown.
									JSONArray js=new JSONArray(responseInfo.result);
									for(int i=0;i<js.length();i++){
										Deallog d=new Deallog();
										d.dealmoney=js.getJSONObject(i).getString("dealmoney");
										d.time=js.getJSONObject(i).getString("time");
										dealloglist.add(d);
										// Called after each element, so rows appear as they are
										// added.
										adapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "数据有误", Toast.LENGTH_LONG).show();
								}
							}
							
						});
	}
	class Deallog{
		public String dealmoney;
		public String time;
	}
	
	/**
	 * Only position is used to find a row, so getItem returns null and getItemId returns 0.
	 */
	class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return dealloglist.size();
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
			ViewHold viewhold;
			// A new row is inflated only when there is no view to recycle; otherwise the holder is
			// taken back from the tag.
			if(convertView==null){
				convertView=LayoutInflater.from(ActivityBrokerage.this).inflate(R.layout.deallog,null);
				viewhold=new ViewHold();
				viewhold.dealmoney=(TextView) convertView.findViewById(R.id.dealmoney);
				viewhold.time=(TextView) convertView.findViewById(R.id.time);
				convertView.setTag(viewhold);
				
			}else{
				viewhold=(ViewHold) convertView.getTag();
			}
			Deallog d=dealloglist.get(position);
			viewhold.dealmoney.setText(d.dealmoney);
			viewhold.time.setText(d.time);
			return convertView;
		}
		
	}

}
