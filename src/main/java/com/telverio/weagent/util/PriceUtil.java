/*
 * Checks customer intended-price strings: isPrice accepts a run of digits, and isPriceRange
 * accepts two digit runs joined by a hyphen. Both return false for null instead of throwing.
 */
package com.telverio.weagent.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 客户意向价格工具类
 * 
 */
public class PriceUtil {

	/**
	 * [0-9]* also matches an empty run, so "" passes isPrice and "-" or "100-" pass isPriceRange.
	 */
	final private static String REGEX_PRICE = "[0-9]*";
	final private static String REGEX_PRICE_RANGE = REGEX_PRICE + "-"
			+ REGEX_PRICE;
	private static Pattern PATTERN_PRICE = Pattern.compile(REGEX_PRICE);
	private static Pattern PATTERN_PRICE_RANGE = Pattern
			.compile(REGEX_PRICE_RANGE);

	/**
	 * 检测输入字符串, 判断其是否为合法的客户意向固定价格
	 * 
	 * @param price
	 *            输入字符串
	 * @return 合法时为真, 否则为假
	 */
	public static boolean isPrice(String price) {
		boolean ok = false;
		if (price != null) {
			Matcher matcher = PATTERN_PRICE.matcher(price);
			ok = matcher.matches();
		}
		return ok;
	}

	/**
	 * 检测输入字符串, 判断其是否为合法的客户意向价格范围
	 * 
	 * @param priceRange
	 *            输入字符串
	 * @return 合法时为真, 否则为假
	 */
	public static boolean isPriceRange(String priceRange) {
		boolean ok = false;
		if (priceRange != null) {
			Matcher matcher = PATTERN_PRICE_RANGE.matcher(priceRange);
			ok = matcher.matches();
		}
		return ok;
	}

}
