/*
 * Runs a subclass's childConnect on a new thread and reports through a Handler: a
 * ClientProtocolException sets message.what to URL_ERROR, an IOException to NETWORK_ERROR.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.daltaza.constant.CommonConstant;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public abstract class BaseActivity extends Activity{
	
	private String result;

	public void fatherConnect(final Handler handler,final Message message){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					childConnect();
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				// Sent in all of these paths, so a call that throws neither exception delivers the
				// message with the what the caller gave it.
				handler.sendMessage(message);
			}
		}).start();
	}
	
	public abstract void childConnect()throws ClientProtocolException, IOException;
	
}
