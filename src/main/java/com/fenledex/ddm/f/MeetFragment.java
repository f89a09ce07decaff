/*
 * Builds a form for posting a message with text, photos, a money amount, a reach distance and a
 * wait time, and sends it to the server. onCreate fills the inherited MONEY_TEXT and MONEY arrays.
 * onCreateView takes the layout from the superclass, injects the content field and attaches wheel
 * pickers that store the chosen distance and time indexes. btn_submit reads photo paths from the
 * host callback, the stored indexes and the location kept in BaseActivity, then posts them. The
 * reply decides between opening the login screen, showing an error or opening ActivityBullet with
 * the id returned in the reply. Instances come from newInstance, which sets the callback that
 * btn_submit reads.
 */
package com.fenledex.ddm.f;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.ActivityBullet;
import com.fenledex.ddm.ActivityLogin;
import com.fenledex.ddm.BaseActivity;
import com.fenledex.ddm.R;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.myview.WheelView;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.io.File;
import java.util.Arrays;

public class MeetFragment extends OnFragment {
    /**
     * Parallel with RANGE_VALUE: rangeIndex selects from both, e.g. index 2 shows 10公里 and submit
     * sends "10".
     */
    private static final String[] RANGE_TEXT = {"3公里", "5公里", "10公里", "15公里", "20公里", "25公里"};
    private static final String[] RANGE_VALUE = {"3", "5", "10", "15", "20", "25"};
    /**
     * Parallel with TIME_VALUE through timeIndex, e.g. index 4 shows 1小时 and submit sends "60".
     */
    private static final String[] TIME_TEXT = {"15分钟", "25分钟", "35分钟", "45分钟", "1小时"};
    private static final String[] TIME_VALUE = {"15", "25", "35", "45", "60"};
    @ViewInject(R.id.content)
    private EditText content;
    /**
     * Both indexes start at 0, so a submit without picking sends "3" as distance and "15" as
     * wtime.
     */
    private int rangeIndex = 0;
    private int timeIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parallel arrays read through the inherited selectedIndex, e.g. index 1 shows 0.1元 and
        // submit sends "0.1" as money.
        MONEY_TEXT = new String[]{"免费", "0.1元", "1元", "5元", "10元", "100元"};
        MONEY = new String[]{"0", "0.1", "1", "5", "10", "100"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // xUtils fills the @ViewInject field content and binds the @OnClick method btn_submit to
        // this layout's views.
        ViewUtils.inject(this, layout);
        layout.findViewById(R.id.range_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new wheel and dialog; only rangeIndex carries the choice from
                // one tap to the next.
                View outerView = inflater.inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setItems(Arrays.asList(RANGE_TEXT));
                wv.setSeletion(rangeIndex);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // Stores selectedIndex minus 1 as the array index, e.g. a selectedIndex of
                        // 3 stores 2, which submit sends as "10".
                        rangeIndex = selectedIndex - 1;
                        ((TextView) layout.findViewById(R.id.range)).setText(item);
                    }
                });
                // The button only closes the dialog; the choice was already stored by the listener
                // as the wheel moved.
                new AlertDialog.Builder(getActivity()).setTitle("选择距离").setView(outerView).setPositiveButton("关闭", null).show();
            }
        });
        layout.findViewById(R.id.time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = inflater.inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
                wv.setItems(Arrays.asList(TIME_TEXT));
                wv.setSeletion(timeIndex);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // Same shift as for distance: a selectedIndex of 5 stores 4, which submit
                        // sends as "60".
                        timeIndex = selectedIndex - 1;
                        ((TextView) layout.findViewById(R.id.time)).setText(item);
                    }
                });
                new AlertDialog.Builder(getActivity()).setTitle("选择时间").setView(view).setPositiveButton("关闭", null).show();
            }
        });
        return layout;
    }

    @Override
    @OnClick(R.id.btn_submit)
    public void btn_submit(View v) {
        // Cancelable but not indeterminate; both request callbacks dismiss it.
        progressDialog = ProgressDialog.show(getActivity(), null, "请稍等...", false, true);
        RequestParams params = new RequestParams();
        String[] paths = callback.getImgpath();
        // Photos are attached as photo0, photo1, ... for each selected image
        for (int i = paths.length - 1; i >= 0; i--) {
            if (paths[i] != null) {
                params.addBodyParameter("photo" + i, new File(paths[i]));
            }
        }
        params.addBodyParameter("content", content.getText().toString());
        params.addBodyParameter("money", MONEY[selectedIndex]);
        params.addBodyParameter("citycode", BaseActivity.cityCode);
        params.addBodyParameter("distance", RANGE_VALUE[rangeIndex]);
        params.addBodyParameter("wtime", TIME_VALUE[timeIndex]);
        params.addBodyParameter("longitude", String.valueOf(BaseActivity.locData.longitude));
        params.addBodyParameter("latitude", String.valueOf(BaseActivity.locData.latitude));
        // The request runs asynchronously; the callbacks below run after btn_submit has returned.
        XUtilsHelper.getInstence(getActivity()).send(HttpRequest.HttpMethod.POST, "http://api.example/index.php/Home/Msg/add", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException err, String msg) {
                // On a network failure the dialog closes and the user gets no message.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                // The user has left the screen: nothing is left to show the answer on.
                if (getActivity() == null)
                    return;
                Gson gson = new Gson();
                try {
                    HttpStatus status = gson.fromJson(responseInfo.result, HttpStatus.class);
                    // Status 0 marks a rejected post; its info is either "-1" or a message for the
                    // user.
                    if (status.getStatus() == 0) {
                        // Info "-1" means the user is not logged in
                        if (status.getInfo().equals("-1")) {
                            Intent intent = new Intent(getActivity(), ActivityLogin.class);
                            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                            getActivity().startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), status.getInfo().toString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityBullet.class);
                        // A non-numeric info makes parseInt throw; the catch below then shows the
                        // error toast and ActivityBullet is not opened.
                        intent.putExtra("mid", Integer.parseInt(status.getInfo().toString()));
                        startActivity(intent);
                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();
                        // The host activity closes after ActivityBullet starts, so back does not
                        // return to this form.
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    // Also catches a reply that is not valid JSON or a null status or info.
                    Toast.makeText(getActivity(), "执行出错", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets the callback that btn_submit uses for photo paths, plus the inherited pagerposition.
     */
    public static MeetFragment newInstance(FragmentCallBack callback, int pagerposition) {
        MeetFragment fragment = new MeetFragment();
        fragment.callback = callback;
        fragment.pagerposition = pagerposition;
        return fragment;
    }
}
