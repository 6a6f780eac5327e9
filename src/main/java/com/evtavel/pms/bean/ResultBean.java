package com.evtavel.pms.bean;

/**
 * The answer that the module hands to JavaScript as JSON: status, message and data.
 */
public class ResultBean {
	private boolean status;
	private String message;
	private Object data;

	public ResultBean(boolean status, String message) {
		this.status = status;
		this.message = message;
	}

	/**
	 * Ok keeps the message given at construction, and Error keeps any data already set.
	 */
	public void Ok(Object data) {
		this.status = true;
		this.data = data;
	}

	public void Error(String message) {
		this.status = false;
		this.message = message;
	}
}
