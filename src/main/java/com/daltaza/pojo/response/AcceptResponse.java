/*
 * Carries a boss's acceptance of a resume using only the fields inherited from BaseResponse.
 */
package com.daltaza.pojo.response;

import java.io.Serializable;

/**
 * BOSS接受简历
 */
public class AcceptResponse extends BaseResponse implements Serializable {
	private static final long serialVersionUID = 248825282073776963L;

}
