/*
 * Drives the main screen's navigation drawer. It builds the six-row list, keeps the host activity
 * as the selection callback, and ties the drawer to the action bar's home button. The host must
 * implement NavigationDrawerCallbacks and call setUp before any tap or menu event, because the
 * click and menu handlers use the drawer layout that setUp stores. Each time the drawer opens, the
 * rows are rebuilt from the shared login state and the push receiver's unread count.
 */
package com.fenledex.ddm;

import android.app.Activity;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.fenledex.ddm.utils.XUtilsHelper;

/**
 * The main screen's drawer: the city and six entries (account, notices, messages, wallet, share,
 * settings). The account row shows the nickname or a login hint, the messages row the unread
 * count.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/** The live drawer. */
	public static NavigationDrawerFragment single;

	/**
	 * Row 0 is left empty because getView puts the nickname or a login hint there; the row order
	 * is the position passed to the callbacks.
	 */
	private static final String[] TITLES = { "", "公告", "消息", "钱包", "分享", "设置" };

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private TextView mCity;
	/**
	 * An adapter over TITLES that reuses row views; its text depends on state read at draw time,
	 * so UpdateAdapter is needed to show changes.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.drawer_item, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.drawer_item_title);
			TextView num = (TextView) convertView.findViewById(R.id.drawer_item_num);
			String text = TITLES[position];
			// Row 0 shows the nickname only when the cookie store holds a cookie and a nickname is
			// set; otherwise it shows the login hint.
			if (position == 0) {
				String nickname = BaseActivity.userInfo.getNickname();
				text = XUtilsHelper.cookieStore.getCookies().size() > 0 && nickname != null
						? nickname : "点击登录";
			}
			title.setText(text);
			// The badge shows only on row 2 and only for a positive count, for example 3 gives
			// "3"; zero hides it.
			boolean unread = position == 2 && MyPushMessageReceiver.mNewNum > 0;
			num.setText(unread ? MyPushMessageReceiver.mNewNum + "" : "");
			num.setVisibility(unread ? View.VISIBLE : View.GONE);
			return convertView;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host activity does not implement NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		single = this;
		// Needed so that this fragment's onOptionsItemSelected receives the home button.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mCity = (TextView) view.findViewById(R.id.drawer_city);
		ListView list = (ListView) view.findViewById(R.id.drawer_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer is closed before the host is told, so the host acts with the drawer
				// already closing; the position is 0 to 5.
				mDrawerLayout.closeDrawer(mFragmentContainerView);
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return view;
	}

	/** Hooks the drawer up; the action bar's home button opens and closes it. */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The container is looked up in the activity, so setUp must run after the activity's
		// layout is set.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Refreshes the nickname and unread badge every time the drawer opens.
				UpdateAdapter();
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getActivity().invalidateOptionsMenu();
			}
		});
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_sort_by_size);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home toggles the drawer and consumes the event; other items go to the default
			// handling.
			if (isDrawerOpen()) {
				mDrawerLayout.closeDrawer(mFragmentContainerView);
			} else {
				mDrawerLayout.openDrawer(mFragmentContainerView);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Needs onCreateView to have run, since mCity is set there.
	 */
	public void setCity(String city) {
		mCity.setText(city);
	}

	/** Shows the current nickname and unread count. */
	public void UpdateAdapter() {
		mAdapter.notifyDataSetChanged();
	}
}
