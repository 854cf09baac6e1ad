/*
 * Base response with read-only code and message strings, which the other response classes here
 * extend.
 */
package com.velnelor.xinyu.model.respBean;

/**
 * 类说明：请求返回基类
 */
public class BaseRespBean implements IBean {

	private String code;

	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

}
