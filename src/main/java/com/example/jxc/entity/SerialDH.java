/*
 * Serial-number settings for one document type. A number is built from the prefix, a digit count
 * and a running value.
 */
package com.example.jxc.entity;

/**
 * 流水号设置：类型（RK/CK/PD/DB/CB/BAR）、前缀、位数、当前值
 */
public class SerialDH {
	private String type;
	private String prefix;
	private int figures;
	/**
	 * The running value is a long, so it can exceed the int range used for figures.
	 */
	private long current;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getFigures() {
		return figures;
	}

	public void setFigures(int figures) {
		this.figures = figures;
	}

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}
}
