/*
 * Rejects input that contains a quote, semicolon, backslash, comment marker or whole-word SQL
 * keyword, ignoring case: "Selection" passes but "select" fails.
 */
package com.telverio.weagent.util;

import java.util.regex.Pattern;

/**
 * 检查输入中是否含有可用于SQL注入的字符或关键字.
 */
public class SqlUtil {
	private static final Pattern INJECTION = Pattern.compile(
			"['\";\\\\]|--|/\\*|\\b(select|insert|update|delete|drop|union|exec)\\b",
			Pattern.CASE_INSENSITIVE);

	public static boolean isValid(String str) {
		return !INJECTION.matcher(str).find();
	}
}
