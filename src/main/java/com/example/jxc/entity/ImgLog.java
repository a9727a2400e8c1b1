/*
 * One row of the ImgLog table, recording an image file's checksum, the operation done on it, its
 * result and its state.
 */
package com.example.jxc.entity;

/**
 * 图片操作记录 ImgLog 的一行
 */
public class ImgLog {
	/**
	 * Matches the table's autoincrement id.
	 */
	private long id;
	/** 图片文件名 */
	private String name;
	/**
	 * The image's checksum, kept as text.
	 */
	private String md5;
	private String createTime;
	private String updateTime;
	/** "up" 增加 / "del" 删除 */
	private String operation;
	/**
	 * The result text of the operation.
	 */
	private String result;
	/** 1 待处理 */
	private int state;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setState(int state) {
		this.state = state;
	}
}
