/*
 * Sets the new-message indicator on the settings item passed to the constructor, each time a
 * broadcast reaches this receiver.
 */
package com.daltaza.recruit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltaza.recruit.view.UserSettingItem;

/**
 * 显示新消息提示框
 */
public class NewMessageReceiver extends BroadcastReceiver {

	private UserSettingItem usi_wdxx;
	
	public NewMessageReceiver(UserSettingItem usi_wdxx) {
		this.usi_wdxx = usi_wdxx;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		usi_wdxx.isNewShow(true);
	}
}
