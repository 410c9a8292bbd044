/*
 * Opens ChatActivity for a given user by passing the user's id as an extra under the key "id".
 */
package com.daltaza.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.recruit.ChatActivity;

public class ChatUtil {

	/**
	 * 
	 * @param context
	 * @param userPojo 被聊天的人
	 */
	public static void chatWitUser(Context context, UserPojo userPojo) {
		Intent intent = new Intent(context, ChatActivity.class);
		Bundle bundle = new Bundle() ;
		bundle.putInt("id", userPojo.getId());
		intent.putExtras(bundle);
		// With a non-Activity Context, this call needs FLAG_ACTIVITY_NEW_TASK on the intent.
		context.startActivity(intent);
	}
}
