/*
 * Search field for the user's friend list. It posts the sign and the trimmed nickname text to the
 * friend address, without any loading broadcast. It then broadcasts the parsed UserPojo list under
 * the action com.daltaza.searchFriendList, with the extra "friendList".
 */
package com.daltaza.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.pojo.response.FriendListResponse;
import com.daltaza.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏搜索框：确认搜索后按昵称查询收藏的用户，并通过广播把结果交给收藏界面
 */
public class SearchFriendEditText extends SearchEditText {

	public SearchFriendEditText(Context context) {
		this(context, null);
	}

	public SearchFriendEditText(Context context, AttributeSet attrs) {
		// false means no com.daltaza.showLoading broadcast goes out before this query.
		super(context, attrs, false);
	}

	@Override
	protected String url() {
		return "http://203.0.113.10/recruitService/friend";
	}

	@Override
	protected Map<String, String> params(SharedPreferences sp) {
		Map<String, String> map = new HashMap<String, String>();
		// Unlike pageParams, the sign is always sent, and is an empty string when none is stored.
		map.put("sign", sp.getString("sign", ""));
		// An empty field still sends "search" as an empty string, not leaving the key out.
		map.put("search", getText().toString().trim());
		return map;
	}

	@Override
	protected Intent result(String json) {
		List<UserPojo> list = JsonUtil.fromJson(json, FriendListResponse.class).getFriendList();
		// A response without a friend list yields an empty list, so the receiver always gets a
		// non-null extra.
		if (list == null) {
			list = new ArrayList<UserPojo>();
		}
		// The cast selects the putExtra(String, Serializable) overload, and it holds for list
		// classes such as ArrayList.
		return new Intent("com.daltaza.searchFriendList").putExtra("friendList", (Serializable) list);
	}
}
