/*
 * Starts the detail screens: KfzlActivity for a user, or KfzlActivity_DW with an id under "id" and
 * a name under "name".
 */
package com.daltaza.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.recruit.boss.KfzlActivity_DW;
import com.daltaza.recruit.client.KfzlActivity;

public class PublicDetailUtil {

	public static void showPublicDetail_User(Context context, UserPojo userPojo) {
		// Only the user's id goes into the extras under "id".
		Intent intent = new Intent(context, KfzlActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", userPojo.getId());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void showPublicDetail_DW(Context context, int id,String name) {
		Intent intent = new Intent(context, KfzlActivity_DW.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id",id);
		bundle.putString("name", name);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * Works like showPublicDetail_DW but takes the id from the user object and prints it to
	 * standard output.
	 */
	public static void showPublicDetail_DW_name(Context context, UserPojo userPojo,String companyName) {
		Integer id = userPojo.getId();
		Intent intent = new Intent(context, KfzlActivity_DW.class);
		Bundle bundle = new Bundle();
		// The Integer id is unboxed by putInt, so a null id throws before the activity starts.
		bundle.putInt("id", id);
		bundle.putString("name", companyName);
		System.out.println(id);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
}
