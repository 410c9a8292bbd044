/*
 * Maps a numeric type string to one of six duration labels.
 */
package com.daltaza.util;

import android.text.TextUtils;

public class IceTypeUtil {

	private static String[] day = new String[]{"7天","15天","30天","60天","90天","永久"} ;
	
	//number 类型
	public static String type2day(String type){
		if(!TextUtils.isEmpty(type)){
			Integer index = Integer.parseInt(type);
			// The type is 1-based: "1" gives day[0] and "6" gives the last label. "0" or empty
			// text gives "", and non-numeric text throws NumberFormatException.
			if(index-1 >=0){
				return day[index-1];
			}
		}
		return "";
	}
}
