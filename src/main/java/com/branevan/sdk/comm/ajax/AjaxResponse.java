/*
 * Plain bean that carries the outcome of an AJAX command: a success flag, a numeric code, a
 * message and any result object, all read back through its getters when rendered.
 */
package com.branevan.sdk.comm.ajax;

/**
 * Reply of an AJAX command, rendered as JSON by AjaxUtil.
 */
public class AjaxResponse {

	/**
	 * Stays false until setStatus(true) is called, as Logout does for a successful logout.
	 */
	private boolean status;
	private int code;
	private String message;
	private Object returnObject;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}
}
