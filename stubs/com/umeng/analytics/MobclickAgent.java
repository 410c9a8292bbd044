/*
 * Stand-in for Umeng's MobclickAgent analytics SDK, which no package registry serves: the screens
 * report their pauses and resumes to it; this plain stand-in records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
