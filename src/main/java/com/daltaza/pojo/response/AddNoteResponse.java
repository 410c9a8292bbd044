package com.daltaza.pojo.response;

/**
 * 发表留言Response
 */
public class AddNoteResponse extends BaseResponse {

}
