/*
 * Parses a JSON string into an instance of the given class with fastjson.
 */
package com.daltaza.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}
}
