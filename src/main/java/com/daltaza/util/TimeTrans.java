/*
 * Formats a date as text for display, using an empty string for null.
 */
package com.daltaza.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTrans {

	//聊天记录时间;没有时间时为空
	public static String format(Date time) {
		if (time == null) {
			return "";
		}
		// A new formatter per call keeps this usable from any thread, and it uses the device's
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}
}
