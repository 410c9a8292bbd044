/*
 * Search field for resumes. It broadcasts the loading action, then posts the shared paging
 * parameters to the resume query address. It sends back the parsed ResumePojo list in a
 * com.daltaza.searchRcList broadcast under "resumeList".
 */
package com.daltaza.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.QueryResponse;
import com.daltaza.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 简历搜索框：确认搜索后查询简历，并通过广播把结果交给列表界面
 */
public class SearchRcEditText extends SearchEditText {

	public SearchRcEditText(Context context) {
		this(context, null);
	}

	public SearchRcEditText(Context context, AttributeSet attrs) {
		// true makes search() broadcast com.daltaza.showLoading before posting.
		super(context, attrs, true);
	}

	@Override
	protected String url() {
		return "http://203.0.113.10/recruitService/resume/queryResume";
	}

	@Override
	protected Map<String, String> params(SharedPreferences sp) {
		// Uses the same paging form as the position search, taken from pageParams.
		return pageParams(sp);
	}

	@Override
	protected Intent result(String json) {
		List<ResumePojo> list = JsonUtil.fromJson(json, QueryResponse.class).getResumeList();
		// A response with no resume list still broadcasts an empty list, not null.
		if (list == null) {
			list = new ArrayList<ResumePojo>();
		}
		// The cast chooses the Serializable putExtra overload, and it holds for list classes such
		// as ArrayList.
		return new Intent("com.daltaza.searchRcList").putExtra("resumeList", (Serializable) list);
	}
}
