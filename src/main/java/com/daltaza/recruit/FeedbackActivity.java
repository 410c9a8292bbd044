/*
 * Collects free-text feedback and posts it, together with the stored sign, to the suggest/add
 * endpoint on a background thread. The handler receives the outcome. On success it closes the
 * screen and toasts the server's description, and on a network or URL failure it toasts an error.
 * The same handler also opens the soft keyboard on the text box 100 ms after the views are set up.
 * The parsed reply is kept in a field because the request thread writes it and the handler reads
 * it.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.FeedbackResponse;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class FeedbackActivity extends Activity {
    private ImageView mBack;
    private TextView mSubmit;
    private EditText mContent;
    private SharedPreferences sp;
    /**
     * Written by the request thread before the message is sent, and read by the handler in case 1.
     */
    private FeedbackResponse feedbackResponse;
    /**
     * The what code of the delayed keyboard message sent from initView.
     */
    private static final int SHOW_KEY = 301;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initView();
		initClick();
    }
    
    private void initView(){
        mBack = (ImageView)findViewById(R.id.back);
        mSubmit = (TextView)findViewById(R.id.submit);
        mContent = (EditText)findViewById(R.id.content);
        sp = getSharedPreferences("config",MODE_PRIVATE);
        mContent.setFocusable(true);
		// The message is delayed rather than handled at once, so the keyboard is requested after
		// the window is up.
		handler.sendEmptyMessageDelayed(SHOW_KEY, 100);//显示键盘
    }
    
    private void initClick(){
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Prefixing "" turns the Editable into a String. Only a truly empty box is
        		// rejected, so text made only of spaces is still sent.
        		if (("" + mContent.getText()).equals("")) {
        			Toast.makeText(getApplicationContext(), "请输入您的内容", Toast.LENGTH_SHORT).show();	
        		}else{
            	    submit();
        		}
            }
        });
    }
    
    /**
     * Repeats the empty check, so any call is guarded. With an empty sign nothing is sent and no
     * message reaches the handler, so the tap has no visible effect.
     */
    private void submit(){
        final Message msg = Message.obtain();
        final String sign = sp.getString("sign", "");
        final String content = "" + mContent.getText();
        if (content.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入您的内容", Toast.LENGTH_SHORT).show();
		}else{
        if (!TextUtils.isEmpty(sign)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpResponse httpResponse;
                    try {
                        Map<String, String> param = new HashMap<String,String>();
                        param.put("sign",sign);
                        param.put("content",content);
                        httpResponse = HttpUtil.postRequest("http://203.0.113.1/recruitService/suggest/add",param,FeedbackActivity.this);
                        // A null response or a status other than 200 leaves msg.what at 0 from
                        // Message.obtain, which falls to the handler's default branch.
                        if(httpResponse!=null){
                            if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                                 String result = EntityUtils.toString(httpResponse.getEntity());
                                 feedbackResponse = JsonUtil.fromJson(result, FeedbackResponse.class);
                                // Both outcomes keep the reply in obj, but only the success code
                                // leads to closing the screen.
                                if (feedbackResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
                                    msg.obj = feedbackResponse;
                                    msg.what = 1;
                                }else{
                                    msg.obj = feedbackResponse;
                                    msg.what = CommonConstant.OPERATOR_FAIL;
                                }
                            }
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        msg.what = CommonConstant.URL_ERROR;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.what = CommonConstant.NETWORK_ERROR;
                    }
                    handler.sendMessage(msg);
                }
            }).start();
        }
		}
    }
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_KEY:
				mContent.setFocusable(true);
				mContent.setFocusableInTouchMode(true);
				mContent.requestFocus();
				// The input method service is asked to show the keyboard for the box that just
				// took focus.
				InputMethodManager inputManager = (InputMethodManager) mContent.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mContent, 0);
				break;
            // finish comes before the toast. The application context keeps the toast showing after
            // the activity closes.
            case 1:
                finish();
                Toast.makeText(getApplicationContext(), feedbackResponse.getDesc(), Toast.LENGTH_SHORT).show();
                break;
            case CommonConstant.NETWORK_ERROR:
                Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                break;
            case CommonConstant.URL_ERROR:
                Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
    @Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
