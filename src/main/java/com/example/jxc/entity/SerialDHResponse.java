/*
 * The result of generating a serial number. When state is true, data holds the number; otherwise
 * msg holds the message to show.
 */
package com.example.jxc.entity;

/**
 * 生成流水号的结果：是否成功、错误提示、生成的号码
 */
public class SerialDHResponse {
	private boolean state;
	private String msg;
	private String data;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
