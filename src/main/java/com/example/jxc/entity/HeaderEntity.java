/*
 * A table header. name and index are parallel lists, so the same position holds a column's display
 * name and its field name.
 */
package com.example.jxc.entity;

import java.util.ArrayList;

/**
 * 表头：类型、列名（显示的名称）、列的字段名（INF1 …），同一位置的列名和字段名对应
 */
public class HeaderEntity {
	private String type;
	private ArrayList<String> name;
	private ArrayList<String> index;

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getName() {
		return name;
	}

	public void setName(ArrayList<String> name) {
		this.name = name;
	}

	public void setIndex(ArrayList<String> index) {
		this.index = index;
	}

	/**
	 * 字段名 column（如 "INF1"）的列名
	 */
	public String getColumnName(String column) {
		// column must be in index. Otherwise indexOf returns -1 and name.get throws
		// IndexOutOfBoundsException.
		return name.get(index.indexOf(column));
	}
}
