/*
 * Increments the stored SCAN_COUNT, stopping at Integer.MAX_VALUE instead of overflowing.
 */
package com.example.jxc.utils;

public class ScanCountUtil {
	//每扫描条码累计+1
	public static void up()
	{
		int count = MMKVUtil.decodeInt("SCAN_COUNT",0);
		if(count < Integer.MAX_VALUE)
		{
			MMKVUtil.encode("SCAN_COUNT",++count);
		}
	}
}
