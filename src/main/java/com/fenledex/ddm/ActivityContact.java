/*
 * Shows the emergency contacts fetched from the server in a ListView whose first row is an
 * inflated header for adding a contact. Tapping the header opens ActivityAddContact for a result,
 * and a result carrying "ref" true reloads the list. Tapping a contact shows its name and mobile,
 * and a long press offers to delete it by its hid. Because the header takes position 0, list
 * callbacks map position p to data_list index p - 1. data_list is the list the ItemAdapter reads,
 * so a reload clears and refills it rather than replacing it.
 */
package com.fenledex.ddm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenledex.ddm.model.Contact;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ActivityContact extends ContentBaseActivity {

	private ListView listView;
	private List<Contact> data_list;
	private View headerView;
	/**
	 * Set when a delete starts and dismissed in either delete callback.
	 */
	ProgressDialog progressDialog;
	private ItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		data_list = new LinkedList<Contact>();
		this.setTitle("紧急联系人");
		listView = (ListView) this.findViewById(R.id.listView);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		// The header reuses the contact row layout, restyled below as an add action with red text
		// and its own icons.
		headerView = LayoutInflater.from(this).inflate(R.layout.contact_item,
				null);

		TextView name = (TextView) headerView.findViewById(R.id.name);
		ImageView contact_icon = (ImageView) headerView
				.findViewById(R.id.contact_icon);
		ImageView contact_action = (ImageView) headerView
				.findViewById(R.id.contact_action);

		name.setText("添加紧急联系人");
		contact_icon.setImageResource(R.drawable.urgent_red_ph);
		name.setTextColor(getResources().getColor(R.color.red));
		contact_action.setImageResource(R.drawable.set_icon_back);
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position 0 is the header; for example, tapping position 3 shows
				// data_list.get(2).
				if (position == 0) {
					Intent intent = new Intent(ActivityContact.this,
							ActivityAddContact.class);
					// Request code 0 is what onActivityResult checks for.
					startActivityForResult(intent, 0);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							ActivityContact.this);
					alert.setTitle(
							data_list.get(position - 1).getTruename())
							.setMessage(data_list.get(position - 1).getMobile())
							.show();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning false for the header leaves the long press unconsumed, so no delete is
				// offered for it.
				if (position == 0)
					return false;
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityContact.this);
				alert.setTitle(
						data_list.get(position - 1).getTruename())
						.setMessage("确定删除")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int id = data_list.get(position - 1).getHid();
								progressDialog = ProgressDialog.show(ActivityContact.this,null, "请稍等...");
								// The contact's hid goes into the request path, not into a query
								// parameter.
								XUtilsHelper.getInstence(ActivityContact.this).send(HttpRequest.HttpMethod.GET, "http://api.example/index.php/home/msg/delmembercontact/id/" + id, new RequestCallBack<String>(){
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
											progressDialog.dismiss();
											try {
												HttpStatus httpStatus = new Gson().fromJson(responseInfo.result, HttpStatus.class);
												// The row is removed locally only when the server
												// reports status 1; the info text is shown in every
												// case.
												if(httpStatus.getStatus() == 1){
													data_list.remove(position - 1);
													adapter.notifyDataSetChanged();
												}
												Toast.makeText(ActivityContact.this, httpStatus.getInfo().toString(), Toast.LENGTH_LONG).show();
											} catch (Exception e) {
												Toast.makeText(ActivityContact.this, e.getMessage(), Toast.LENGTH_LONG).show();
											}
									}
									@Override
									public void onFailure(HttpException error,
											String msg) {
										progressDialog.dismiss();
										Toast.makeText(ActivityContact.this, msg, Toast.LENGTH_LONG).show();
									}
								});							
							}
						})
						.setPositiveButton("取消", null).show();
				return true;
			}
		});
	}

	private void initData() {
		XUtilsHelper.getInstence(getApplicationContext()).send(HttpRequest.HttpMethod.GET, "http://api.example/index.php/home/msg/getHelpmemberlist", new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Type listType = new TypeToken<LinkedList<Contact>>() { }.getType();
				Gson gson = new Gson();
				List<Contact> list = gson.fromJson(responseInfo.result, listType);
				// Clear and addAll keep the same list object the adapter reads, so notifying is
				// enough to redraw.
				data_list.clear();
				data_list.addAll(list);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK and a true "ref" extra reloads; any other result
		// leaves the list as it is.
		if(requestCode == 0 && resultCode == RESULT_OK){
			boolean ref = data.getBooleanExtra("ref", false);
			if(ref){
				initData();
			}
		}
	}
	/**
	 * Only the name is bound per row; getItem and getItemId return fixed values, and list
	 * callbacks read data_list directly.
	 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_list.size();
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
			if (convertView == null)
				convertView = LayoutInflater.from(ActivityContact.this).inflate(
						R.layout.contact_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			Contact mContact = data_list.get(position);
			name.setText(mContact.getTruename());
			return convertView;
		}

	}
}
