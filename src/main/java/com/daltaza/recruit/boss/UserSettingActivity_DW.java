package com.daltaza.recruit.boss;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.note.MyNoteActivity;
import com.daltaza.pojo.response.CenterResponse;
import com.daltaza.pojo.response.HasNewMessageResponse;
import com.daltaza.recruit.AboutActivity;
import com.daltaza.recruit.ActivityUpdateStar;
import com.daltaza.recruit.ChangepswActivity;
import com.daltaza.recruit.FeedbackActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MainActivity;
import com.daltaza.recruit.NewMessageReceiver;
import com.daltaza.recruit.R;
import com.daltaza.recruit.WdscActivity;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.recruit.view.UserSettingItem;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.ImageUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.PhoneNumUtil;
import com.daltaza.util.PublicDetailUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class UserSettingActivity_DW extends Activity implements View.OnClickListener {

    private CircleImageView siv_home_head;
    private TextView tv_home_name;
    private LinearLayout ll_home_star;
    private TextView tv_home_status;
    private TextView tv_user_center_logout;
    private SharedPreferences sp;
    private UserSettingItem usi_grzl;
    private UserSettingItem usi_wdsc;
    private UserSettingItem usi_wdgw;
    private UserSettingItem usi_xgmm;
    private UserSettingItem usi_wdtw;
    private UserSettingItem usi_wdxx;
    private UserSettingItem usi_feedback;
    private UserSettingItem usi_about;
    private NewMessageReceiver receiver;
    private String sign;
    private String mNickName;
    private String mUserName;
    private HasNewMessageResponse hasNewMessageResponse;
    private ImageView imBack;
    private Integer id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_setting_dw);
        sp = getSharedPreferences("config", MODE_PRIVATE);

        String signKey = sp.getString("sign", "");
        if (TextUtils.isEmpty(signKey)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        initView();
        initOnClick();
        initData();
        initReceiver();
    }

    private void initReceiver() {
        receiver = new NewMessageReceiver(usi_wdxx);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daltaza.newmessage");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        receiver = null;
    }

    private void initView() {
        siv_home_head = (CircleImageView) findViewById(R.id.siv_home_head);
        tv_home_name = (TextView) findViewById(R.id.tv_home_name);
        tv_home_status = (TextView) findViewById(R.id.tv_home_status);
        ll_home_star = (LinearLayout) findViewById(R.id.ll_home_star);
        tv_user_center_logout = (TextView) findViewById(R.id.tv_user_center_logout);
        imBack = (ImageView) findViewById(R.id.bt_cancel);

        usi_grzl = (UserSettingItem) findViewById(R.id.usi_grzl);
        usi_wdsc = (UserSettingItem) findViewById(R.id.usi_wdsc);
        usi_wdtw = (UserSettingItem) findViewById(R.id.usi_wdtw);
        usi_wdgw = (UserSettingItem) findViewById(R.id.usi_wdgw);
        usi_xgmm = (UserSettingItem) findViewById(R.id.usi_xgmm);
        usi_wdxx = (UserSettingItem) findViewById(R.id.usi_wdxx);
        usi_feedback = (UserSettingItem) findViewById(R.id.usi_feedback);
        usi_about = (UserSettingItem) findViewById(R.id.usi_about);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message message = Message.obtain();
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    String sign = sp.getString("sign", "");
                    map.put("sign", sign);
                    HttpResponse response = null;
                    try {
                        response = HttpUtil.postRequest(
                                "http://203.0.113.10/recruitService//message/hasNewMessage", map,
                                UserSettingActivity_DW.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null
                            && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(response
                                .getEntity());

                        hasNewMessageResponse = JsonUtil.fromJson(result,
                                HasNewMessageResponse.class);
                        final boolean isNew = hasNewMessageResponse
                                .isHasNewMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                usi_wdxx.isNewShow(isNew);
                            }
                        });

                    }
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    message.what = CommonConstant.URL_ERROR;
                    UserSettingActivity_DW.this.handler.sendMessage(message);

                } catch (IOException e1) {
                    e1.printStackTrace();
                    message.what = CommonConstant.NETWORK_ERROR;
                    UserSettingActivity_DW.this.handler.sendMessage(message);

                }
            }
        }).start();
    }

    private void initOnClick() {
        tv_user_center_logout.setOnClickListener(this);
        usi_grzl.setOnClickListener(this);
        usi_wdsc.setOnClickListener(this);
        usi_wdtw.setOnClickListener(this);
        usi_xgmm.setOnClickListener(this);
        usi_wdgw.setOnClickListener(this);
        siv_home_head.setOnClickListener(this);
        usi_wdxx.setOnClickListener(this);
        ll_home_star.setOnClickListener(this);
        imBack.setOnClickListener(this);
        usi_feedback.setOnClickListener(this);
        usi_about.setOnClickListener(this);
    }

    private void initData() {
        final Message message = Message.obtain();
        // each thread sends its own Message; one Message cannot be queued twice
        setNewMessageStatus(Message.obtain());

        String signKey = sp.getString("sign", "");
        if (!TextUtils.isEmpty(signKey)) {


            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        String sign = sp.getString("sign", "");
                        map.put("sign", sign);
                        HttpResponse response = HttpUtil.postRequest(
                                "http://203.0.113.10/recruitService/boss/center", map,
                                UserSettingActivity_DW.this);
                        if (response != null
                                && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String result = EntityUtils.toString(response
                                    .getEntity());
                            final CenterResponse centerResponse = JsonUtil
                                    .fromJson(result, CenterResponse.class);
                            if (CommonConstant.ERROR_LOGIN_CODE
                                    .equals(centerResponse.getCode())) {
                                message.what = CommonConstant.NAME_PWD_ERROD;
                            } else if ("241_3"
                                    .equals(centerResponse.getCode())) {
                                message.what = CommonConstant.ACCOUNT_LOCK;
                            } else if (CommonConstant.NOT_LOGIN_CODE
                                    .equals(centerResponse.getCode())) {
                                message.what = CommonConstant.NO_LOGIN;
                            } else if (CommonConstant.SUCCESS_CODE.equals(centerResponse.getCode())) {
                                message.obj = centerResponse;
                                message.what = CommonConstant.SUCCESS_LOGIN;
                            }
                        }
                    } catch (ClientProtocolException e1) {
                        e1.printStackTrace();
                        message.what = CommonConstant.URL_ERROR;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        message.what = CommonConstant.NETWORK_ERROR;
                    }
                    UserSettingActivity_DW.this.handler.sendMessage(message);
                }
            }).start();

        }
    }

    private void setNewMessageStatus(final Message message) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sign", sp.getString("sign", ""));
                    HttpResponse response = null;
                    try {
                        response = HttpUtil.postRequest(
                                "http://203.0.113.10/recruitService/"
                                        + "/message/hasNewMessage", map,
                                UserSettingActivity_DW.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null
                            && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(response
                                .getEntity());

                        hasNewMessageResponse = JsonUtil.fromJson(result,
                                HasNewMessageResponse.class);
                        final boolean isNew = hasNewMessageResponse
                                .isHasNewMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                usi_wdxx.isNewShow(isNew);
                            }
                        });
                    }
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    message.what = CommonConstant.URL_ERROR;
                    UserSettingActivity_DW.this.handler.sendMessage(message);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    message.what = CommonConstant.NETWORK_ERROR;
                    UserSettingActivity_DW.this.handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.ll_home_star:

                Intent intent = new Intent(this, ActivityUpdateStar.class);
                startActivity(intent);
                break;
            case R.id.siv_home_head:
                String signKey = sp.getString("sign", "");
                if (!TextUtils.isEmpty(signKey)) {
                    if (!TextUtils.isEmpty(mNickName)) {
                        PublicDetailUtil.showPublicDetail_DW(this, id, mNickName);
                    } else {
                        PublicDetailUtil.showPublicDetail_DW(this, id, ""
                                + PhoneNumUtil.phoneNumHidden(mUserName));
                    }
                }
                break;
            case R.id.tv_user_center_logout:
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("nickname", "");
                edit.putString("username", "");
                edit.putString("password", "");
                edit.putInt("techLevel", -1);
                edit.putInt("status", -1);
                edit.putString("headImg", "");
                edit.putString("sign", "");
                edit.commit();
                Intent intent1 = new Intent(this, MainActivity.class);
                finish();
                startActivity(intent1);
                break;
            case R.id.usi_grzl:
                Intent intent2 = new Intent(this, CompanyDetailActivity.class);
                startActivity(intent2);
                break;
            case R.id.usi_wdgw:
                Intent intent3 = new Intent(this, WdgwActivity.class);
                startActivity(intent3);
                break;
            case R.id.usi_wdtw:
                Intent intent4 = new Intent(this, MyNoteActivity.class);
                startActivity(intent4);
                break;
            case R.id.usi_wdsc:
                Intent intent5 = new Intent(this, WdscActivity.class);
                startActivity(intent5);
                break;
            case R.id.usi_wdxx:
                Intent intent6 = new Intent(this, ActivityMessage_DW.class);
                startActivityForResult(intent6, 0);
                break;
            case R.id.usi_xgmm:
                Intent intent7 = new Intent(this, ChangepswActivity.class);
                startActivity(intent7);
                break;
            case R.id.usi_feedback:
                Intent intent8 = new Intent(this, FeedbackActivity.class);
                startActivity(intent8);
                break;
            case R.id.usi_about:
                Intent intent9 = new Intent(this, AboutActivity.class);
                startActivity(intent9);
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CommonConstant.NETWORK_ERROR:
                    Toast.makeText(UserSettingActivity_DW.this.getApplicationContext(),
                            "网络连接异常", Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.URL_ERROR:
                    Toast.makeText(UserSettingActivity_DW.this.getApplicationContext(),
                            "URL错误", Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.NO_LOGIN:
                    Toast.makeText(UserSettingActivity_DW.this.getApplicationContext(),
                            "未登录，请先登录系统!", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(UserSettingActivity_DW.this,
                            LoginActivity.class);

                    UserSettingActivity_DW.this.startActivity(intent);

                    break;
                case CommonConstant.ACCOUNT_LOCK:
                    UserSettingActivity_DW.this.finish();
                    UserSettingActivity_DW.this.startActivity(new Intent(
                            UserSettingActivity_DW.this, LoginActivity.class));
                    Toast.makeText(UserSettingActivity_DW.this.getApplicationContext(),
                            "帐号被冻结,请联系管理员", Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.NAME_PWD_ERROD:
                    Toast.makeText(UserSettingActivity_DW.this.getApplicationContext(),
                            "帐号或密码错误", Toast.LENGTH_SHORT).show();
                    UserSettingActivity_DW.this.startActivity(new Intent(
                            UserSettingActivity_DW.this, LoginActivity.class));
                    break;
                case CommonConstant.SUCCESS_LOGIN:
                    CenterResponse centerResponse = (CenterResponse) msg.obj;
                    String headImgUrl = centerResponse.getHeadImage();
                    int techLevel = centerResponse.getTechLevel() == null ? 0 : centerResponse.getTechLevel();
                    String nickname = centerResponse.getNickname();
                    int status = centerResponse.getStatus();
                    id = centerResponse.getUserId();
                    String username = centerResponse.getUsername();
                    sign = sp.getString("sign", "");
                    mNickName = nickname;
                    mUserName = username;

                    HttpURLConnection conn = ImageUtil
                            .initConnection("http://203.0.113.10/recruitService/" + headImgUrl);
                    Message message = Message.obtain();
                    ImageUtil.setImage(conn, handler, message);

                    // 初始化星星等级
                    ll_home_star.removeAllViews();
                    for (int i = 0; i < techLevel; i++) {
                        ImageView iv = new ImageView(UserSettingActivity_DW.this);
                        iv.setImageResource(R.drawable.xx_1);
                        ll_home_star.addView(iv);
                    }
                    for (int i = 0; i < 5 - techLevel; i++) {
                        ImageView iv = new ImageView(UserSettingActivity_DW.this);
                        iv.setImageResource(R.drawable.xx_2);
                        ll_home_star.addView(iv);
                    }
                    if (techLevel != 5) {
                        ImageView iv = new ImageView(UserSettingActivity_DW.this);
                        iv.setImageResource(R.drawable.sj);
                        ll_home_star.addView(iv);
                    }
                    // nickname
                    if (!TextUtils.isEmpty(nickname)) {
                        tv_home_name.setText(nickname);
                    } else {
                        tv_home_name.setText(PhoneNumUtil
                                .phoneNumHidden(username));
                    }
                    // status
                    if (status == 0) {

                    } else if (status == 1 && techLevel > 0) {
                        tv_home_status.setText(CommonConstant.rank_rc[techLevel - 1]);
                    }
                    break;
                case CommonConstant.SYSTEM_ERROR:
                    Toast.makeText(UserSettingActivity_DW.this.getApplicationContext(),
                            "服务器异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.LOADING_IMAGE_SUCCESS:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    siv_home_head.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case CommonConstant.IS_NEW:
                boolean isNew = data.getBooleanExtra("isNew", false);
                usi_wdxx.isNewShow(isNew);
                Intent intent = new Intent();
                if (isNew) {
                    intent.setAction("com.daltaza.newmessage");
                } else {
                    intent.setAction("com.daltaza.nonewmessage");
                }
                this.sendBroadcast(intent);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        initData();
        super.onResume();
    }
}
