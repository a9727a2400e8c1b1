/*
 * One product record. inf1 to inf11 match columns INF1 to INF11 of JBZL. getStringByInf turns a
 * zero-based index, such as Constants.DefaultPicIndex, into the matching field.
 */
package com.example.jxc.entity;

/**
 * 基本资料（商品）：INF1 条码 … INF11
 */
public class JBZL {
	private String inf1;
	private String inf2;
	private String inf3;
	private String inf4;
	private String inf5;
	private String inf6;
	private String inf7;
	private String inf8;
	private String inf9;
	private String inf10;
	private String inf11;

	public JBZL() {
	}

	/**
	 * The arguments are in column order, so a row's INF1 to INF11 values can be passed straight
	 * through.
	 */
	public JBZL(String inf1, String inf2, String inf3, String inf4, String inf5, String inf6, String inf7, String inf8, String inf9, String inf10, String inf11) {
		this.inf1 = inf1;
		this.inf2 = inf2;
		this.inf3 = inf3;
		this.inf4 = inf4;
		this.inf5 = inf5;
		this.inf6 = inf6;
		this.inf7 = inf7;
		this.inf8 = inf8;
		this.inf9 = inf9;
		this.inf10 = inf10;
		this.inf11 = inf11;
	}

	public String getInf1() {
		return inf1;
	}

	public void setInf1(String inf1) {
		this.inf1 = inf1;
	}

	public String getInf2() {
		return inf2;
	}

	public void setInf2(String inf2) {
		this.inf2 = inf2;
	}

	public String getInf3() {
		return inf3;
	}

	public void setInf3(String inf3) {
		this.inf3 = inf3;
	}

	public String getInf4() {
		return inf4;
	}

	public void setInf4(String inf4) {
		this.inf4 = inf4;
	}

	public String getInf5() {
		return inf5;
	}

	public void setInf5(String inf5) {
		this.inf5 = inf5;
	}

	public String getInf6() {
		return inf6;
	}

	public void setInf6(String inf6) {
		this.inf6 = inf6;
	}

	public String getInf7() {
		return inf7;
	}

	public void setInf7(String inf7) {
		this.inf7 = inf7;
	}

	public String getInf8() {
		return inf8;
	}

	public void setInf8(String inf8) {
		this.inf8 = inf8;
	}

	public String getInf9() {
		return inf9;
	}

	public void setInf9(String inf9) {
		this.inf9 = inf9;
	}

	public String getInf10() {
		return inf10;
	}

	public void setInf10(String inf10) {
		this.inf10 = inf10;
	}

	public String getInf11() {
		return inf11;
	}

	public void setInf11(String inf11) {
		this.inf11 = inf11;
	}

	/**
	 * 按序号取字段：0 为 INF1（条码），1 为 INF2 … 10 为 INF11；其他序号返回 ""
	 */
	public String getStringByInf(int index) {
		// The index is zero-based, so the field is inf(index+1). For example, index 3 gives inf4.
		switch (index) {
			case 0:
				// A case returns null if that field was never set. Only an out-of-range index
				// gives "".
				return inf1;
			case 1:
				return inf2;
			case 2:
				return inf3;
			case 3:
				return inf4;
			case 4:
				return inf5;
			case 5:
				return inf6;
			case 6:
				return inf7;
			case 7:
				return inf8;
			case 8:
				return inf9;
			case 9:
				return inf10;
			case 10:
				return inf11;
			default:
				// Indexes below 0 or above 10 end here and give "".
				return "";
		}
	}

	/**
	 * 同 getStringByInf：0 为 INF1 … 10 为 INF11
	 */
	public String infString(int index) {
		// An alias that gives exactly the same result as getStringByInf.
		return getStringByInf(index);
	}
}
