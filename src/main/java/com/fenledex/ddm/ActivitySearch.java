/*
 * Search screen that starts on a list of hot questions and switches to keyword results when Enter
 * is pressed. onCreate sets up the header and listeners, then initData fetches the hot list
 * asynchronously into its own Adapter. Enter with non-empty text hides the hot panel, shows a
 * loading indicator and requests searchmsg with the keyword. Results fill data_list and one search
 * Adapter reused across searches; an empty result instead offers a jump to ActivityHelpMe.
 * Clearing the text brings back the hot panel, and tapping a row in either list opens
 * ActivityQADetails with that message's mid.
 */
package com.fenledex.ddm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.fenledex.ddm.model.Msg;
import com.fenledex.ddm.utils.XUtilsHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ActivitySearch extends ContentBaseActivity {
	@ViewInject(R.id.search_text)
	private EditText search_text;
	@ViewInject(R.id.hot_list)
	private ListView hot_list;
	@ViewInject(R.id.search_list)
	private ListView search_list;
	@ViewInject(R.id.avloadingIndicator)
	private AVLoadingIndicatorView avloadingIndicator;
	@ViewInject(R.id.hot_view)
	private View hot_view;//热点问题
	@ViewInject(R.id.search_view)
	private View searct_view;//查询内容
	
	/**
	 * Latest search results; after the first search the search Adapter holds this same list, so
	 * clearing it also empties what is on screen.
	 */
	private List<Msg> data_list; // 搜索列表
	private Adapter adapter;//搜索适配器
	
	private Adapter hot_adapter;//热点问题适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		setTitle("智囊团");
		initView();
		initData();
	}
	
	private void initData() {
		HttpUtils httpUtils = XUtilsHelper.getInstence(getApplicationContext());
		httpUtils.send(HttpMethod.GET, "http://service.example/index.php/Home/User/getHotmsg", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();   
				Type listType = new TypeToken<LinkedList<Msg>>(){}.getType();   
				// This local list shadows the data_list field, so hot questions never mix with
				// search results.
				List<Msg> data_list = null;
				try {
					data_list = gson.fromJson(responseInfo.result, listType);
				} catch (JsonSyntaxException e) {
					// 回复不是 JSON：按没有数据处理
				}
				// Gson gives null for an empty body, and the catch above leaves null for non-JSON
				// text; both end here with a toast and no adapter.
				if (data_list == null) {
					Toast.makeText(getApplicationContext(), "数据有误", Toast.LENGTH_LONG).show();
					return;
				}
				
				hot_adapter = new Adapter(data_list);//热点
				hot_list.setAdapter(hot_adapter);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
		// Runs as soon as the request is queued, not after it answers, so the Enter handler has a
		// list to clear before any search.
		data_list = new LinkedList<Msg>();
	}
	
	private void initView(){
		search_text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // 回车键抬起时才执行搜索
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    	// Clearing the list and notifying the adapter blanks the old results at
                    	// once, before the new request returns.
                    	if(data_list != null){
                    		data_list.clear();
                    	}
                		if(adapter != null){
                    		adapter.notifyDataSetChanged();
                    	}
                    	String keyword = search_text.getText().toString();
                    	if(keyword.length() > 0){
                    		hot_view.setVisibility(View.GONE);
                    		searct_view.setVisibility(View.VISIBLE);
                    		avloadingIndicator.show();//显示进度
                    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘  
                    		
                    		RequestParams params = new RequestParams();
                    		params.addQueryStringParameter("keyword", search_text.getText().toString());
                    		// The keyword is sent as the keyword query-string parameter of the
                    		// GET.
                    		XUtilsHelper.getInstence(getApplicationContext()).send(HttpMethod.GET, "http://service.example/index.php/Home/User/searchmsg", params, new RequestCallBack<String>() {
                    			@Override
                    			public void onSuccess(ResponseInfo<String> responseInfo) {
                    				avloadingIndicator.hide();//隐藏进度
                    				Gson gson = new Gson();
                    				try{
	                    				Type listType = new TypeToken<LinkedList<Msg>>(){}.getType();   
	                    				// A null parse result fails on size() below and, like a
	                    				// malformed body, lands in the catch toast.
	                    				data_list = gson.fromJson(responseInfo.result, listType); 
 
	                    				// No matches offers to ask instead: confirming opens
	                    				// ActivityHelpMe and closes this screen, cancelling only
	                    				// dismisses the dialog.
	                    				if(data_list.size() <=0){
	                    					new AlertDialog.Builder(ActivitySearch.this)
		                    					.setMessage("没有搜索到，去提问吧？")
		                    					.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(ActivitySearch.this, ActivityHelpMe.class);
													startActivity(intent);
													ActivitySearch.this.finish();
												} })
												.setNegativeButton("取消", null).show();
				   
	                    				}else{
	                    					// The search Adapter is created on the first non-empty
	                    					// result; later searches swap its list and notify it.
	                    					if(adapter == null){
	                    						adapter =new Adapter(data_list);
		                    					search_list.setAdapter(adapter);
	                    					}else {
	                    						adapter.setData_list(data_list);
	                    						adapter.notifyDataSetChanged();
	                    					}
	                    				}                    					
                    				}catch(Exception e){
                    					Toast.makeText(getApplicationContext(), "执行出错", Toast.LENGTH_LONG).show();
                    				}

                    			}
                    			@Override
                    			public void onFailure(HttpException error, String msg) {
                    				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    				avloadingIndicator.hide();//隐藏进度
                    			}
                    		});
                    	}else{
                    		// An empty keyword shows only this hint; the panels stay as they are.
                    		Toast.makeText(getApplicationContext(), "请输入要搜索的内容", Toast.LENGTH_LONG).show();
                    	}
                     
                    }
                }
				// Returning false leaves every key event unconsumed, so the EditText still handles
				// Enter and all other keys itself.
				return false;
			}
		});
		
		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Only emptying the field switches back; typing new text keeps the results panel
				 // until the next Enter.
				 if(s.toString().length()==0){
					 hot_view.setVisibility(View.VISIBLE);
					 searct_view.setVisibility(View.GONE);
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}  
		});
		
		View view =LayoutInflater.from(getApplicationContext()).inflate(R.layout.search_hot_item, null);
		ImageView search_img = (ImageView)view.findViewById(R.id.search_img);
		search_img.setImageResource(R.drawable.search_hot);
		TextView search_title = ((TextView)view.findViewById(R.id.search_title));
		search_title.setText("热点问题");
		search_title.setTextSize(16);
		// The header is added here, before the hot adapter is set in the request callback; older
		// Android releases only accept addHeaderView before setAdapter.
		hot_list.addHeaderView(view);
	}
	
	
	@OnItemClick(R.id.hot_list)
	public void hotItemClick(AdapterView<?> parent, View view, int position, long id){
		// Position 0 is the header row, so items start at 1: tapping position 3 reads hot_adapter
		// item 2.
		if(position != 0){
			Msg mag = (Msg) hot_adapter.getItem(position -1);
			int mid = mag.getMid();
			
			Intent intent = new Intent(this, ActivityQADetails.class);  
			intent.putExtra("mid", mid);
			startActivity(intent);
		}

	}
	
	@OnItemClick(R.id.search_list)
	public void searchItemClick(AdapterView<?> parent, View view, int position, long id){
		// search_list has no header, so the position indexes the adapter's list directly.
		Msg mag = (Msg) adapter.getItem(position);
		int mid = mag.getMid();
		
		Intent intent = new Intent(this, ActivityQADetails.class);  
		intent.putExtra("mid", mid);
		startActivity(intent);
	}
	
	 /**
	  * Inner class so getView can reach the activity's getApplicationContext; one instance backs
	  * the hot list and another the search results.
	  */
	 class Adapter extends BaseAdapter {

		 List<Msg> data_list;
		 
		 public  Adapter( List<Msg> data_list) {
			this.data_list = data_list;
		}
		 
		 /**
		  * Swaps the backing list without notifying; the caller follows with notifyDataSetChanged.
		  */
		 public void setData_list(List<Msg> data_list) {
			this.data_list = data_list;
		}
		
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
			// Every row reports id 0; the click handlers look items up by position instead.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold=null;
			// A recycled row already carries its ViewHold in the tag, so only new rows inflate the
			// layout and look up the title.
			if(convertView==null){
				viewHold =new ViewHold();
				convertView =LayoutInflater.from(getApplicationContext()).inflate(R.layout.search_hot_item, null);
				viewHold.search_title = (TextView)convertView.findViewById(R.id.search_title);
				convertView.setTag(viewHold);
			}else {
				viewHold = (ViewHold)convertView.getTag();
			}
			
			viewHold.search_title.setText(data_list.get(position).getContent());
			return convertView;
		}
	}
	
	class ViewHold{
		TextView search_title;
	}
}
