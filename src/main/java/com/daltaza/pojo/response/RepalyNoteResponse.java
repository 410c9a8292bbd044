package com.daltaza.pojo.response;

/**
 * 回复留言Response
 */
public class RepalyNoteResponse extends BaseResponse {


}
