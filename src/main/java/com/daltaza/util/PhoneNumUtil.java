/*
 * Masks the middle of a mobile phone number for display.
 */
package com.daltaza.util;

public class PhoneNumUtil {

	//11位手机号隐藏中间四位,如138****5678;其他长度原样返回
	public static StringBuilder phoneNumHidden(String phone) {
		// phone must not be null.
		StringBuilder sb = new StringBuilder(phone);
		if (phone.length() == 11) {
			// Characters 3 to 6 become asterisks.
			sb.replace(3, 7, "****");
		}
		return sb;
	}
}
