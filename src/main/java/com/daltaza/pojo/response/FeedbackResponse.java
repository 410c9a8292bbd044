package com.daltaza.pojo.response;

/**
 * 反馈
 */
public class FeedbackResponse extends BaseResponse {
}
