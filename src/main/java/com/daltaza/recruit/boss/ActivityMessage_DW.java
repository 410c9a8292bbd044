/*
 * Sets up the shared message screen from ActivityMessage_RC for the employer side. The constructor
 * fills the inherited layout, name view id, tab type "1", tab label and detail address. The two
 * overrides replace how the parent fills a row from an application's JSON summary, and how it
 * turns the detail response into an Intent for MpDetailActivity that carries the applicant's
 * resume.
 */
package com.daltaza.recruit.boss;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.MessageApplyPojo;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.ApplyDetailResponse;
import com.daltaza.recruit.MpDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.client.ActivityMessage_RC;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.TimeTrans;

import java.util.Date;

/**
 * 消息界面--->单位消息界面:与人才的消息界面相同,第一个标签是收到的岗位申请
 */
public class ActivityMessage_DW extends ActivityMessage_RC {

	public ActivityMessage_DW() {
		layout = R.layout.gw_message_item_dw;
		nameId = R.id.tv_name;
		gwType = "1";
		gwTabText = "申请消息";
		detailUrl = "http://203.0.113.10/recruitService/boss/message/apply/detail";
	}

	/**
	 * 在行内显示申请摘要里的申请人与日期,返回岗位名
	 */
	@Override
	protected String showSummary(String summary, TextView tv_name, TextView tv_date) {
		MessageApplyPojo json = JsonUtil.fromJson(summary, MessageApplyPojo.class);
		String nickName = json.getNickName();
		// An empty or null nickname leaves tv_name with whatever text it already holds.
		if(!TextUtils.isEmpty(nickName)){
			tv_name.setText(nickName);
		}
		// A null date likewise leaves tv_date unchanged, although TimeTrans.format would turn null
		// into an empty string.
		Date applyDate = json.getApplyDate();
		if(applyDate != null){
			tv_date.setText(TimeTrans.format(applyDate));
		}
		// This may be null when the summary JSON has no position name.
		return json.getPositionName();
	}

	/**
	 * 解析申请详情,成功时返回申请人的名片详情界面,否则返回null
	 */
	@Override
	protected Intent detailIntent(String result) {
		ApplyDetailResponse applyDetailResponse=JsonUtil.fromJson(result, ApplyDetailResponse.class);
		// Any code other than SUCCESS_CODE returns null, which is the failure signal of this
		// method.
		if (!applyDetailResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
			return null;
		}
		final ResumePojo resumePojo = applyDetailResponse.getApply().getResume();
		Intent intent =new Intent(this, MpDetailActivity.class);
		Bundle bundle = new Bundle();
		// The resume travels under the key "resumePojo", and the receiving screen has to read that
		// same key.
		bundle.putSerializable("resumePojo", resumePojo);
		intent.putExtras(bundle);
		return intent;
	}
}
