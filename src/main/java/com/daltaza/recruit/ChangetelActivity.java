/*
 * Changes the account's phone number in two server steps. The check button validates the number
 * and posts it on a background thread to request a verification code; on success handler shows a
 * toast and starts a 60-second MyCount that locks the button and the phone field. The change
 * button validates phone, code and password, then posts them with the stored sign and maps the
 * response code to a message what value. handler runs on the main thread. On success it stores the
 * new number under "username" and opens a detail screen chosen by the stored status; otherwise it
 * shows an error toast or sends the user to LoginActivity.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.RegisterResponse;
import com.daltaza.recruit.boss.CompanyDetailActivity;
import com.daltaza.recruit.client.WorkerDetailActivity;
import com.daltaza.util.DialogUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class ChangetelActivity extends Activity implements OnClickListener {

    private EditText et_tel;
    private EditText et_check;
    private EditText et_psw;
    private Button bt_change;
    private Button checkButton;
    private ImageButton bt_back;

    private String url;
    private String new_tel;
    private String check_code;
    private String psw;
    private String result;
    private Map<String, String> map;
    /**
     * The "config" preferences supply sign and status and receive the new username.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_tel);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        url = "http://203.0.113.10/recruitService/phone/update";
        initView();
        initOnClick();
    }

    private void initView() {
        bt_back = (ImageButton) findViewById(R.id.bt_cancel);
        et_tel = (EditText) findViewById(R.id.tel);
        et_check = (EditText) findViewById(R.id.change_check);
        et_psw = (EditText) findViewById(R.id.change_psw);
        bt_change = (Button) findViewById(R.id.bt_change);
        checkButton = (Button) findViewById(R.id.check_button);
    }

    private void initOnClick() {
        bt_back.setOnClickListener(this);
        bt_change.setOnClickListener(this);
        checkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                finish();
                break;

            case R.id.bt_change:
                if (validate()) {
                    // The values sent are read from the fields again after validate, untrimmed,
                    // just as validate checked them.
                    new_tel = et_tel.getText().toString();
                    check_code = et_check.getText().toString();
                    psw = et_psw.getText().toString();
                    map = new HashMap<String, String>();
                    map.put("phone", new_tel);
                    map.put("checkCode", check_code);
                    map.put("password", psw);
                    // An absent sign is sent as an empty string.
                    map.put("sign", sp.getString("sign", ""));
                    // what starts at 0; a non-200 status or a code that matches none of the checks
                    // leaves it 0, and handler has no case for 0, so the click ends silently.
                    final Message message = Message.obtain();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HttpResponse httpResponse = HttpUtil.postRequest(url, map,ChangetelActivity.this);
                                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    result = EntityUtils.toString(httpResponse.getEntity());
                                    BaseResponse baseResponse = JsonUtil.fromJson(result, BaseResponse.class);
                                    // SUCCESS_CODE maps to the literal 1, which handler treats as
                                    // a completed change.
                                    if (baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
                                        message.what = 1;
                                    } else if (baseResponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)) {
                                        message.what = CommonConstant.NO_LOGIN;
                                    } else if (baseResponse.getCode().equals(CommonConstant.REGISTER_REPEAT_CODE)) {
                                        message.what = CommonConstant.REGISTER_REPEAT;
                                    } else if (baseResponse.getCode().equals(CommonConstant.OLD_PASSWORD_ERROR_CODE)) {
                                        message.what = CommonConstant.OLD_PASSWORD_ERROR;
                                    } else if (baseResponse.getCode().equals(CommonConstant.SYSTEM_ERROR_CODE)) {
                                        message.what = CommonConstant.SYSTEM_ERROR;
                                    } else {
                                        // CHECK_CODE_ERROE is tested last, inside the else, and
                                        // becomes CHECK_CODE_WRONG for handler.
                                        if(baseResponse.getCode().equals(CommonConstant.CHECK_CODE_ERROE))
                                            message.what = CommonConstant.CHECK_CODE_WRONG;
                                    }
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                                message.what = CommonConstant.URL_ERROR;
                            } catch (IOException e) {
                                e.printStackTrace();
                                message.what = CommonConstant.NETWORK_ERROR;
                            }
                            // Reached after the response is handled or after a
                            // ClientProtocolException or IOException is caught.
                            handler.sendMessage(message);
                        }
                    });
                    thread.start();
                }
                break;

            case R.id.check_button:
                if (validatePhone()) {
                    // Trimmed here and in validatePhone, so surrounding spaces do not change the
                    // number sent for the code.
                    String username = et_tel.getText().toString().trim();
                    map = new HashMap<String, String>();
                    map.put("phone", username);
                    // kept local so the phone update request still uses its own address
                    final String checkCodeUrl = "http://203.0.113.10/recruitService/randCode";
                    final Message message = Message.obtain();
                    Thread thread1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same HttpUtil post as the update, but the body holds only the
                                // phone and the JSON is read as RegisterResponse.
                                HttpResponse httpResponse = HttpUtil.postRequest(checkCodeUrl,map,ChangetelActivity.this);
                                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    result = EntityUtils.toString(httpResponse.getEntity());
                                    RegisterResponse rr = JsonUtil.fromJson(result, RegisterResponse.class);
                                    // Only a success code yields SUCCESS_GETCODE; any other code,
                                    // or a non-200 status, leaves what 0 and handler shows
                                    // nothing.
                                    if (rr.getCode().equals(CommonConstant.SUCCESS_CODE)) {
                                        message.what = CommonConstant.SUCCESS_GETCODE;
                                    }
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                                message.what = CommonConstant.URL_ERROR;
                            } catch (IOException e) {
                                e.printStackTrace();
                                message.what = CommonConstant.NETWORK_ERROR;
                            }
                            handler.sendMessage(message);
                        }
                    });
                    thread1.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks stop at the first problem and show a dialog: empty phone, bad phone format, empty
     * code, empty password. Returns true only when all four pass; unlike the password screen, no
     * length is checked.
     */
    private boolean validate() {
        String tel = et_tel.getText().toString();
        String pass = et_psw.getText().toString();
        String checkCode = et_check.getText().toString();
        if (tel.equals(""))
            DialogUtil.showDialog(this, "提示", "手机号不能为空！", "确定");
        else if (!isMobileNo(tel)) {
            DialogUtil.showDialog(this, "提示", "请输入正确格式的手机号码！", "确定");
        } else if (checkCode.equals("")) {
            DialogUtil.showDialog(this, "提示", "验证码不能为空！", "确定");
        } 
        else if (pass.equals(""))
            DialogUtil.showDialog(this, "提示", "密码不能为空!", "确定");
        else {
            return true;
        }
        return false;
    }

    public boolean isMobileNo(String Num) {
        // Accepts exactly 11 digits that start with 1 and have 3 to 9 as the second digit; a
        // number starting 12, or one of 10 digits, fails. matches needs the whole string, so
        // surrounding spaces fail too, which is why callers that allow them trim first.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(Num);
        return m.matches();
    }

    /**
     * Serves both requests, which share the what values, so success, SUCCESS_GETCODE and every
     * error code from either thread arrive here on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // save2Sp runs first so the new username is in preferences before the detail
                    // screen starts.
                    save2Sp();
                    // status 0 opens CompanyDetailActivity; any other value, including -1 when the
                    // key is absent, opens WorkerDetailActivity.
                    int status = sp.getInt("status", -1);
                    if (status == 0) {
                        Intent intent = new Intent(ChangetelActivity.this, CompanyDetailActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChangetelActivity.this, WorkerDetailActivity.class);
                        startActivity(intent);
                    }
                    Toast.makeText(getApplicationContext(), "修改手机号成功！", Toast.LENGTH_LONG).show();
                    ChangetelActivity.this.finish();
                    break;
                case CommonConstant.NO_LOGIN:
                    Toast.makeText(getApplicationContext(), "请先登录！", Toast.LENGTH_LONG).show();
                    // On NO_LOGIN this screen finishes and LoginActivity is started in its place.
                    ChangetelActivity.this.finish();
                    Intent intentLogin = new Intent(ChangetelActivity.this, LoginActivity.class);
                    startActivity(intentLogin);
                    break;
                case CommonConstant.NETWORK_ERROR:
                    Toast.makeText(getApplicationContext(), "网络连接异常!", Toast.LENGTH_LONG).show();
                    break;
                case CommonConstant.URL_ERROR:
                    Toast.makeText(getApplicationContext(), "URL错误!", Toast.LENGTH_LONG).show();
                    break;
                case CommonConstant.OLD_PASSWORD_ERROR:
                    Toast.makeText(getApplicationContext(), "密码不正确！", Toast.LENGTH_LONG).show();
                    break;
                case CommonConstant.SYSTEM_ERROR:
                    Toast.makeText(getApplicationContext(), "系统异常!", Toast.LENGTH_LONG).show();
                    break;
                case CommonConstant.REGISTER_REPEAT:
                    Toast.makeText(getApplicationContext(), "手机号已经被注册了！", Toast.LENGTH_LONG).show();
                    break;
                case CommonConstant.CHECK_CODE_WRONG:
                    Toast.makeText(getApplicationContext(), "您输入的手机验证码不正确！修改手机号失败！", Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.SUCCESS_GETCODE:
                    Toast.makeText(getApplicationContext(), "获取验证码成功！", Toast.LENGTH_SHORT).show();
                    // 60 000 ms with 1 000 ms ticks gives about sixty onTick calls before onFinish
                    // unlocks the button.
                    MyCount mc = new MyCount(60000, 1000);
                    mc.start();
                    break;
            }
        }
    };

    /**
     * Writes the phone field's current text under "username", replacing the stored value.
     */
    private void save2Sp() {
        // 将修改后的手机号存到SP中
        String username = et_tel.getText().toString();
        Editor editor = sp.edit();
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * The same phone checks as validate, on the trimmed value and without code or password, since
     * requesting a code needs only the number.
     */
    private boolean validatePhone() {
        String username = et_tel.getText().toString().trim();
        if (username.equals(""))
            DialogUtil.showDialog(this, "提示", "手机号" + "是必填项！", "确定");
        else if (!isMobileNo(username)) {
            DialogUtil.showDialog(this, "提示", "请输入正确格式的手机号码！", "确定");
        }else {
            return true;
        }
        return false;
    }

    /**
     * Resend lock timer; a new one is created and started on each SUCCESS_GETCODE message.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button shows the resend text, becomes clickable again and the phone
            // field regains focus so another number can be entered.
            checkButton.setText("重新发送");
            checkButton.setClickable(true);
            et_tel.setFocusableInTouchMode(true);
            et_tel.setFocusable(true);
            et_tel.requestFocus();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds left are rounded down, so 45 500 ms left shows 45. Each tick re-applies the
            // lock on the button and the phone field.
            checkButton.setText(millisUntilFinished / 1000 + "秒后重发");
            checkButton.setClickable(false);
            et_tel.setFocusable(false);
            et_tel.setFocusableInTouchMode(false);
        }

    }
    /**
     * MobclickAgent analytics calls run before the superclass lifecycle methods.
     */
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
}
