/*
 * Builds the form for posting a help request, with the page position choosing which of two layouts
 * is shown. The form collects text, a reward amount from a wheel picker and up to three images,
 * then posts them all to the server. The host owns the image slots through the callback: it counts
 * them, stores each new path and hands back the path array at submit time. The submit handler is
 * bound by the view injection in onCreateView and sends a multipart POST. A success opens the new
 * message's details and closes the host screen, while a login-required answer opens the login
 * screen instead.
 */
package com.fenledex.ddm.f;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.fenledex.ddm.ActivityLogin;
import com.fenledex.ddm.ActivityQADetails;
import com.fenledex.ddm.ActivitySearch;
import com.fenledex.ddm.BaseActivity;
import com.fenledex.ddm.R;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.myview.ActionSheet;
import com.fenledex.ddm.myview.WheelView;
import com.fenledex.ddm.utils.DeviceUtils;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.io.File;
import java.util.Arrays;

/**
 * 功能：发布信息类Fragment
 */
public class OnFragment extends Fragment {
    /**
     * Bundle key under which the page position is saved and later read back in onCreate.
     */
    private static final String KEY_CONTENT = "OnFragment:Content";
    /**
     * Layouts indexed by pagerposition, so the position must be 0 or 1; onCreateView has a local
     * variable of the same name that shadows this array, hence this.layout there.
     */
    private int[] layout = {R.layout.frament_line, R.layout.frament_meet};
    protected int pagerposition;
    //------线上帮金额数据
    protected static String[] MONEY_TEXT = new String[]{"免费", "0.1元", "1元", "5元", "10元", "100元"};
    /**
     * Values sent as the money parameter, parallel to MONEY_TEXT: index 2 shows the third label
     * and sends "1".
     */
    protected static String[] MONEY = new String[]{"0", "0.1", "1", "5", "10", "100"};
    /**
     * Index into MONEY used at submit; it stays 0, which sends "0", when the picker is never
     * touched.
     */
    protected int selectedIndex = 0;

    /**
     * Host-side image store: asked for the image count before a picker opens, given each new image
     * path with the container to show it in, and asked for all paths at submit.
     */
    protected FragmentCallBack callback;
    /**
     * Shown while the submit request runs and dismissed in both of its callbacks.
     */
    protected ProgressDialog progressDialog;
    /**
     * Filled by ViewUtils.inject in onCreateView and null before that.
     */
    @ViewInject(R.id.amount)
    private TextView amount;
    /**
     * Read at submit time as the message text.
     */
    @ViewInject(R.id.content)
    private EditText content;


    /**
     * Sets the fields directly rather than through arguments; only pagerposition survives
     * recreation, through onSaveInstanceState, and onCreate then takes the callback from the host
     * activity.
     */
    public static OnFragment newInstance(FragmentCallBack callback, int pagerposition) {
        OnFragment fragment = new OnFragment();
        fragment.callback = callback;
        fragment.pagerposition = pagerposition;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores is made with the no-argument constructor: its page comes
        // back from the saved state, its callback is the host screen.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            pagerposition = savedInstanceState.getInt(KEY_CONTENT);
            callback = (FragmentCallBack) getActivity();
        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not resolved against
        // a container.
        View layout = inflater.inflate(this.layout[pagerposition], null);
        // Must run before the injected fields are used, and it also binds btn_submit to the submit
        // button through its @OnClick annotation.
        ViewUtils.inject(this, layout);

        layout.findViewById(R.id.money_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new wheel is built on every tap and starts at the current selection.
                View outerView = inflater.inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setItems(Arrays.asList(MONEY_TEXT));
                wv.setSeletion(selectedIndex);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        OnFragment.this.selectedIndex = selectedIndex - 1;
                        TextView amount = (TextView) layout.findViewById(R.id.amount);
                        amount.setText(item);
                    }
                });

                // The close button only dismisses the dialog; the amount has already been applied
                // by the wheel listener when an item was selected.
                new AlertDialog.Builder(getActivity())
                        .setTitle("选择金额")
                        .setView(outerView)
                        .setPositiveButton("关闭", null)
                        .show();
            }
        });

        layout.findViewById(R.id.up_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most three images: with three already held, the user gets a toast and no
                // picker.
                if (callback.getImgCount() >= 3) {
                    Toast.makeText(getActivity(), "只能添加3张图片", Toast.LENGTH_LONG).show();
                } else {
                    ActionSheet.createBuilder(getActivity(), getFragmentManager()).
                            setCancelButtonTitle("取消").
                            setOtherButtonTitles("拍照", "从相册中选择").
                            setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // Button 0 is the camera and 1 the gallery, in the order passed to
                            // setOtherButtonTitles.
                            if (index == 0) {
                                // The path returned by openCamera goes to the callback together
                                // with the container that shows the images.
                                String path = DeviceUtils.openCamera(getActivity());
                                callback.setImage(path, (ViewGroup) layout.findViewById(R.id.img_layout));
                            } else if (index == 1) {
                                // An empty path is registered for a gallery pick; because
                                // startActivityForResult is called on the activity, the result
                                // reaches the host activity under request code 200, not this
                                // fragment.
                                callback.setImage("", (ViewGroup) layout.findViewById(R.id.img_layout));
                                Intent i = new Intent(Intent.ACTION_PICK, null);
                                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                getActivity().startActivityForResult(i, 200);
                            }
                        }
                    }).show();
                }
            }
        });

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), ActivitySearch.class);
                getActivity().startActivity(intent);
            }
        };

        String text = "发送前，可以先通过 搜问题 查找您的问题是否已有合适的答案。";
        SpannableString spannableString = new SpannableString(text);
        // The span covers characters 9 to 13: the space before the search words, their three
        // characters and the space after, so only that part of the tip is a link.
        spannableString.setSpan(clickableSpan, 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView send_tips = (TextView) layout.findViewById(R.id.send_tips);
        send_tips.setText(spannableString);
        send_tips.setLinkTextColor(Color.BLUE);
        send_tips.setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod turns focusable, clickable and long-clickable on; they are switched
        // off again so the tip as a whole does not take focus or clicks.
        send_tips.setFocusable(false);
        send_tips.setClickable(false);
        send_tips.setLongClickable(false);

        return layout;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the page position is saved; onCreate takes the callback back from the host activity
        // instead.
        outState.putInt(KEY_CONTENT, pagerposition);
    }


    @OnClick(R.id.btn_submit)
    public void btn_submit(View v) {
        // Indeterminate and cancelable, so the user can close it while the request keeps running.
        progressDialog = ProgressDialog.show(getActivity(), null, "请稍等...", true, true);
        RequestParams params = new RequestParams();

        String[] paths = callback.getImgpath();
        // Each non-null slot is sent as photo plus its own index, so gaps keep their numbers:
        // paths {a, null, c} send photo2 = c and then photo0 = a.
        for (int i = paths.length - 1; i >= 0; i--) {
            if (paths[i] != null) {
                params.addBodyParameter("photo" + i, new File(paths[i]));
            }
        }
        params.addBodyParameter("content", content.getText().toString());

        // The picker index picks the matching entry of MONEY; city code and location come from
        // static fields of BaseActivity, and the numbers are turned into strings by concatenation.
        params.addBodyParameter("money", MONEY[selectedIndex]);
        params.addBodyParameter("citycode", BaseActivity.cityCode);

        params.addBodyParameter("longitude", BaseActivity.locData.longitude + "");
        params.addBodyParameter("latitude", BaseActivity.locData.latitude + "");
        XUtilsHelper.getInstence(getActivity()).send(HttpRequest.HttpMethod.POST, "http://ddm.example/index.php/Home/Msg/add",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException err, String msg) {
                        // A failure only closes the progress dialog and shows no message.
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
                            // Status 0 is a refusal whose info is either "-1", meaning not logged
                            // in, or a message to show; any other status carries the new message
                            // id in info.
                            if (status.getStatus() == 0) {
                                if (status.getInfo().equals("-1")) {
                                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                                    getActivity().startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), status.getInfo().toString(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), ActivityQADetails.class);
                                // Info must parse as an integer; otherwise the
                                // NumberFormatException lands in the catch below.
                                intent.putExtra("mid", Integer.parseInt(status.getInfo().toString()));
                                startActivity(intent);
                                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();
                                // The host screen is closed after the details screen is started,
                                // so going back skips the form.
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            // Any failure to parse or handle the answer, a null status included,
                            // ends in this generic error toast.
                            Toast.makeText(getActivity(), "执行出错", Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }


}
