/*
 * Shows a paged list of messages fetched from the server: pull-to-refresh reloads the first page
 * and load-more appends the next. initData builds each GET from the city flag, the end flag, the
 * page counter and the current location. It then either replaces or extends data_list, which the
 * inner Adapter renders and the item click listener indexes. Each row shows the poster, reward,
 * reply count, text, time, up to three images and a distance line whose form depends on the
 * message type. RefData lets the owner switch the city filter and reload from the top.
 */
package com.fenledex.ddm.f;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.fenledex.ddm.ActivityPhotoList;
import com.fenledex.ddm.ActivityQADetails;
import com.fenledex.ddm.BaseActivity;
import com.fenledex.ddm.R;
import com.fenledex.ddm.model.Msg;
import com.fenledex.ddm.utils.Common;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.lang.reflect.Type;
import java.util.LinkedList;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class ProFragment extends Fragment {
    /**
     * When true, each request is limited to BaseActivity.cityCode; RefData can change it later.
     */
    private boolean city = true;
    /**
     * Next page to request: a refresh asks for page 1 and each non-empty answer adds one, so a
     * refresh followed by one load-more fetches pages 1 and 2 and leaves the counter at 3.
     */
    private int pageIndex = 0;
    private BitmapUtils bitmapUtils;
    /**
     * Chooses between the getMsglists and getMsglist paths; only newInstance and state restoring
     * set it.
     */
    private boolean end = false;
    private Adapter adapter;
    /**
     * Backs both the adapter and the item click listener, so a row position indexes it directly.
     */
    private LinkedList<Msg> data_list;
    private ZrcListView mListView;


    public static ProFragment newInstance(Boolean city, boolean end) {
        ProFragment fragment = new ProFragment();
        fragment.city = city;
        fragment.end = end;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores is made with the no-argument constructor: take back its lists.
        if (savedInstanceState != null) {
            city = savedInstanceState.getBoolean("city");
            end = savedInstanceState.getBoolean("end");
        }
        // Created fresh in each onCreate, so a recreated fragment starts empty and refills from
        // page 1.
        data_list = new LinkedList<>();
        // Loads the row images into the three image views of each row.
        bitmapUtils = new BitmapUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_pro, null);
        ViewUtils.inject(this, layout);


        // The adapter must be set before the first load, because the callbacks in initData notify
        // it.
        mListView = (ZrcListView) layout.findViewById(R.id.listview);
        adapter = new Adapter();
        mListView.setAdapter(adapter);

        /**
         * 设置下拉刷新样式
         */
        SimpleHeader header = new SimpleHeader(getActivity());
        // Colours are ARGB values with full alpha.
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        mListView.setHeadable(header);
        /**
         * 设置加载更多样式
         */
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(0xff33bbee);
        mListView.setFootable(footer);
        /**
         * 设置列表项出现动画
         */
        mListView.setItemAnimForTopIn(R.anim.topitem_in);
        mListView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        // The first load is a refresh: page 1 replaces whatever the list holds.
        initData(false);
        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Pulling down starts the same request as the first load, from page 1.
                initData(false);
            }
        });
        mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Reaching the footer asks for pageIndex and appends the result.
                initData(true);
            }
        });

        /**
         * 列表项点击监听，点击后打开详情
         */
        mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityQADetails.class);
                // The position is used directly as an index into data_list.
                intent.putExtra("mid", data_list.get(position).getMid());
                startActivity(intent);
            }

        });
        return layout;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two flags are saved; the page counter and the list are rebuilt by the first
        // load in onCreateView.
        outState.putBoolean("city", city);
        outState.putBoolean("end", end);
    }

    /**
     * loadmore false means refresh: request page 1, replace the list and report through the
     * header; true requests pageIndex, appends and reports through the footer.
     */
    private void initData(final boolean loadmore) {
        RequestParams params = new RequestParams();
        if (city) {
            params.addQueryStringParameter("citycode", BaseActivity.cityCode);
        }

        String url;
        if (end)
            url = "index.php/Home/Msg/getMsglists";
        else
            url = "index.php/Home/Msg/getMsglist";

        if (!loadmore) {
            pageIndex = 1;
        }
        // On load-more the counter is not changed here; it moves only when a page comes back
        // non-empty, so a failed or empty page is requested again the next time.
        params.addQueryStringParameter("p", pageIndex + "");

        //当前位置
        params.addQueryStringParameter("longitude", BaseActivity.locData.longitude + "");
        params.addQueryStringParameter("latitude", BaseActivity.locData.latitude + "");

        // url holds only the path, which is joined here to the host.
        XUtilsHelper.getInstence(getActivity()).send(HttpRequest.HttpMethod.GET, "http://ddm.example/" + url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {

                            Gson gson = new Gson();
                            // A TypeToken keeps the generic element type that a plain class
                            // literal would lose, so Gson builds Msg objects rather than maps.
                            Type listType = new TypeToken<LinkedList<Msg>>() {
                            }.getType();
                            LinkedList<Msg> list = gson.fromJson(responseInfo.result, listType);
                            // A null or empty answer leaves the list untouched: load-more just
                            // stops, and a refresh is reported as failed.
                            if (list != null && list.size() > 0) {
                                if (loadmore) {
                                    pageIndex++;
                                    data_list.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    mListView.setLoadMoreSuccess();
                                } else {
                                    pageIndex++;
                                    // Clearing only after a non-empty answer keeps the old rows on
                                    // screen when a refresh brings nothing.
                                    data_list.clear();
                                    data_list.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    mListView.setRefreshSuccess("加载成功");
                                    mListView.startLoadMore(); //刷新成功后自动开始加载更多
                                    mListView.setLoadMoreSuccess();
                                }
                            } else {
                                if (loadmore) {
                                    mListView.stopLoadMore();
                                } else {
                                    mListView.setRefreshFail("加载失败");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the block, from parsing onward, ends the fetch the
                            // same way as an empty answer and also shows a toast.
                            if (loadmore) {
                                mListView.stopLoadMore();
                            } else {
                                mListView.setRefreshFail("加载失败");
                            }
                            Toast.makeText(getActivity(), "数据有误", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure ends the fetch without a message.
                        if (loadmore) {
                            mListView.stopLoadMore();
                        } else {
                            mListView.setRefreshFail("加载失败");
                        }
                    }
                });
    }

    /**
     * Scrolls to the top, swaps the city filter, then asks the list to refresh; initData reads the
     * new flag on its next request.
     */
    public void RefData(boolean city) {
        mListView.setSelection(0);
        this.city = city;
        mListView.refresh();

    }

    /**
     * Renders data_list; getItem returns null and getItemId returns 0, so the click handling reads
     * data_list by position instead.
     */
    class Adapter extends BaseAdapter {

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
            ViewHold viewHold;
            // A recycled row keeps its ViewHold in the tag, so the child lookups run once per row
            // view.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pro_item, null);
                viewHold.nickname = (TextView) convertView.findViewById(R.id.nickname);
                viewHold.adddate = (TextView) convertView.findViewById(R.id.adddate);
                viewHold.money = (TextView) convertView.findViewById(R.id.money);
                viewHold.rcount = (TextView) convertView.findViewById(R.id.rcount);
                viewHold.msg_type = (TextView) convertView.findViewById(R.id.msg_type);
                viewHold.txt_distance = (TextView) convertView.findViewById(R.id.distance);
                viewHold.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
                viewHold.wtime = (TextView) convertView.findViewById(R.id.wtime);
                viewHold.pic_1 = (ImageView) convertView.findViewById(R.id.item_pic_1);
                viewHold.pic_2 = (ImageView) convertView.findViewById(R.id.item_pic_2);
                viewHold.pic_3 = (ImageView) convertView.findViewById(R.id.item_pic_3);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            // Final so that the image click listeners below can read this row's message id.
            final Msg msg = data_list.get(position);
            viewHold.nickname.setText(msg.getNickname());
            // Money and reply count are turned into text by concatenation, because setText with a
            // bare int would be read as a resource id.
            viewHold.money.setText(msg.getMoney() + "元");
            viewHold.rcount.setText(msg.getRcount() + "");
            viewHold.msg_title.setText(msg.getContent());

            viewHold.adddate.setText(Common.timeStamp2Date(msg.getTime(), null));

            String pic = msg.getPic();
            // pic is a comma-separated list of image URLs; null or blank hides all three image
            // views.
            if (pic != null && !pic.trim().equals("")) {
                String[] pics = pic.split(",");
                // split can still return no parts: "," yields an empty array, which hides all
                // three images.
                if (pics.length > 0) {
                    viewHold.pic_1.setVisibility(View.VISIBLE);
                    // Two parts, as in "a,b", show pic_1 and pic_2 and hide pic_3.
                    viewHold.pic_2.setVisibility(pics.length > 1 ? View.VISIBLE : View.GONE);
                    viewHold.pic_3.setVisibility(pics.length > 2 ? View.VISIBLE : View.GONE);
                } else {
                    viewHold.pic_1.setVisibility(View.GONE);
                    viewHold.pic_2.setVisibility(View.GONE);
                    viewHold.pic_3.setVisibility(View.GONE);
                }
                //清空未使用的图片
                if (pics.length == 1) {
                    viewHold.pic_2.setImageBitmap(null);
                    viewHold.pic_3.setImageBitmap(null);
                } else if (pics.length == 2) {
                    viewHold.pic_3.setImageBitmap(null);
                }

                // Only the first three URLs are shown; the loop stops at the fourth.
                for (int i = 0; i < pics.length; i++) {
                    if (i == 0) {
                        bitmapUtils.display(viewHold.pic_1, pics[i]);
                        // Listeners are replaced on each bind, so a recycled view opens the photo
                        // list of its current message at the index of the tapped image.
                        viewHold.pic_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ActivityPhotoList.class);
                                intent.putExtra("mid", msg.getMid());
                                intent.putExtra("index", 0);
                                startActivity(intent);
                            }
                        });
                    } else if (i == 1) {
                        bitmapUtils.display(viewHold.pic_2, pics[i]);
                        viewHold.pic_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ActivityPhotoList.class);
                                intent.putExtra("mid", msg.getMid());
                                intent.putExtra("index", 1);
                                startActivity(intent);
                            }
                        });
                    } else if (i == 2) {
                        bitmapUtils.display(viewHold.pic_3, pics[i]);
                        viewHold.pic_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ActivityPhotoList.class);
                                intent.putExtra("mid", msg.getMid());
                                intent.putExtra("index", 2);
                                startActivity(intent);
                            }
                        });
                    } else {
                        break;
                    }
                }
            } else {
                viewHold.pic_1.setVisibility(View.GONE);
                viewHold.pic_2.setVisibility(View.GONE);
                viewHold.pic_3.setVisibility(View.GONE);
            }

            String juli;
            // Below 1 the distance is shown in metres, truncated: 0.4567 gives 456米. Otherwise it
            // is shown in kilometres rounded to two places: 2.345 gives Math.round(234.5) = 235,
            // then 235 / 100.0F = 2.35公里.
            if (msg.getJuli() < 1) {
                juli = (int) (msg.getJuli() * 1000) + "米";
            } else {
                juli = Math.round(msg.getJuli() * 100) / 100.0F + "公里";
            }

            // Type 1 shows only the distance and blanks any waiting time left by a recycled row;
            // every other type also shows the response radius and the wait in minutes.
            if (msg.getMtype() == 1) {
                viewHold.msg_type.setText("【线上帮】");
                viewHold.txt_distance.setText("距离：" + juli);
                viewHold.wtime.setText("");
            } else {
                viewHold.msg_type.setText("【见面帮】");
                viewHold.txt_distance.setText("响应距离" + msg.getDistance() + "公里," + "距离：" + juli);
                viewHold.wtime.setText("等待时间" + msg.getWtime() + "分钟");
            }
            return convertView;
        }
    }


    /**
     * Holds one row's child views so that getView skips findViewById on reused rows.
     */
    class ViewHold {
        public TextView nickname;
        public TextView msg_title;
        public TextView adddate;
        public TextView money;
        public TextView rcount;
        public TextView msg_type;
        public TextView txt_distance;
        public TextView wtime;
        public ImageView pic_1;
        public ImageView pic_2;
        public ImageView pic_3;
    }
}
