/*
 * Search field for positions. It broadcasts the loading action, then posts the shared paging
 * parameters to the position query address. It returns the parsed PositionPojo list in a
 * com.daltaza.searchGwList broadcast under "positionList".
 */
package com.daltaza.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.response.QueryResponse;
import com.daltaza.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 岗位搜索框：确认搜索后查询岗位，并通过广播把结果交给列表界面
 */
public class SearchGwEditText extends SearchEditText {

	public SearchGwEditText(Context context) {
		this(context, null);
	}

	public SearchGwEditText(Context context, AttributeSet attrs) {
		// true makes search() broadcast com.daltaza.showLoading before posting.
		super(context, attrs, true);
	}

	@Override
	protected String url() {
		return "http://203.0.113.10/recruitService/position/queryPosition";
	}

	@Override
	protected Map<String, String> params(SharedPreferences sp) {
		// Sends keyword, list type, first page, size and sign, exactly as pageParams builds them.
		return pageParams(sp);
	}

	@Override
	protected Intent result(String json) {
		List<PositionPojo> list = JsonUtil.fromJson(json, QueryResponse.class).getPositionList();
		// A missing position list becomes an empty one, so the receiver never gets null.
		if (list == null) {
			list = new ArrayList<PositionPojo>();
		}
		// The cast picks the Serializable putExtra overload, and it holds for list classes such as
		// ArrayList.
		return new Intent("com.daltaza.searchGwList").putExtra("positionList", (Serializable) list);
	}
}
