/*
 * Stores the logged-in user's profile fields, phone number, sign and app version in
 * SharedPreferences with a single commit.
 */
package com.daltaza.util;

import android.content.SharedPreferences;

import com.daltaza.pojo.entity.UserPojo;

public class LoginUtil {

	/**
	 * 将用户登录的信息保存到sp中
	 * @param userPojo 
	 * @param username 用户手机号
	 * @param password 密码(不存入sp)
	 * @param appVersion 版本号
	 * @param sp
	 */
	public static void save2Sp(UserPojo userPojo,String username,String password,String sign,String appVersion, SharedPreferences sp) {
		String nickname = userPojo.getNickname() ;
		Integer id = userPojo.getId();
		Integer techLevel = userPojo.getTechLevel();
		Integer status = userPojo.getStatus() ;
		String headImageUrl = userPojo.getHeadImage() ;
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("nickname", nickname);
		// putInt takes a primitive, so a null level or status is stored as 0.
		if(techLevel == null){
			editor.putInt("techLevel", 0);
		}else{
			editor.putInt("techLevel", techLevel);
		}
		
		if(status == null){
			editor.putInt("status", 0);
		}else{
			editor.putInt("status", status);
		}
		editor.putString("headImg", headImageUrl);
		editor.putString("username", username);
		// The password is never written, and any value left under "password" is removed.
		editor.remove("password");
		// The Integer id is unboxed here, so a null id throws before the commit and nothing is
		// saved.
		editor.putInt("myid", id);
		editor.putString("sign", sign);
		editor.putString("appVersion", appVersion);
		// commit writes synchronously, so none of the edits above take effect until this call.
		editor.commit();
	}
}
