/*
 * Removes every character that is neither a Unicode letter nor a digit, so "a-b 1!" becomes "ab1".
 */
package com.telverio.weagent.util;

/**
 * 过滤字符串中的特殊字符, 只保留文字、字母和数字.
 */
public class FilterStrUtil {
	public static String filterStr(String str) {
		return str.replaceAll("[^\\p{L}\\p{N}]", "");
	}
}
