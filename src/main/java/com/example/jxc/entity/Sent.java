package com.example.jxc.entity;

/**
 * 上传队列 SENT 的一行
 */
public class Sent {
	/** 序号 BH */
	private long bh;
	/** 上传的记录 BAR */
	private String bar;
	/** 编码 CODE："base64" / "normal" */
	private String code;
	/** 状态 ISsent："1" 未上传，"0" 已上传，"2" 隔离 */
	private String state;

	public long getBh() {
		return bh;
	}

	public void setBh(long bh) {
		this.bh = bh;
	}

	public String getBar() {
		return bar;
	}

	public void setBar(String bar) {
		this.bar = bar;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setState(String state) {
		this.state = state;
	}
}
