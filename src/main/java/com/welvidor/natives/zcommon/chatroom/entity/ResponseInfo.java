/*
 * Wraps an interface response as a status code, a stamp string and a payload typed as Object.
 * Callers must cast or convert that payload to whatever concrete type they expect.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

/**
 * 接口响应基本信息
 *
 */
public class ResponseInfo {

	private String responsestamp;
	private Object data;
	private int code;

	public int getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}

	public String getResponsestamp() {
		return responsestamp;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setResponsestamp(String responsestamp) {
		this.responsestamp = responsestamp;
	}

	@Override
	public String toString() {
		return "ResponseInfo{" +
				"responsestamp=" + responsestamp +
				", data=" + data +
				','+
				"code="+code +
				'}';
	}
}
