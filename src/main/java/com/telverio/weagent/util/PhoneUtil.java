/*
 * Classifies phone strings by regular expression into mobile, fixed-line, image-URL or invalid,
 * and wraps the result in a Phone. checkNumber tries the mobile test first, then fixed-line, then
 * image file; any other non-empty string is INVALIDPHONE. Phone holds the type, a code (a mobile
 * prefix or an area code), and the number as given, or the full URL for images.
 */
package com.telverio.weagent.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 手机号码工具类
 * 
 */
public class PhoneUtil {

	public static enum PhoneType {
		URLPHONE, CELLPHONE, FIXEDPHONE, INVALIDPHONE
	};

	/**
	 * checkNumber puts this base in front of image-file names, so getNumber returns a loadable
	 * address.
	 */
	final private static String PHONE_URL = "http://cdn.example/phone_xd/";// 客户图片电话号码的路径

	/**
	 * (?i) makes only "jpg" case-insensitive, so "a.JPG" matches and the whole string must end
	 * that way.
	 */
	final private static String REGEX_URLPHONE = ".*\\.(?i)jpg";// 客户图片电话号码的正则表达式
	/**
	 * Example: "010-23456789转88" matches, with an optional 2–3 digit area code plus hyphen, a
	 * local part starting 2–9, an optional extension, and an optional 转 suffix.
	 */
	final private static String REGEX_FIXEDPHONE = "^([0-9]{2,3}\\-)?([2-9][0-9]{2,7})+(\\-[0-9]{1,4})?(转[0-9]*)?$";// 座机电话号码的正则表达式
	/**
	 * A leading 0 is accepted, so "013812345678" (12 characters) matches as well as "13812345678".
	 */
	final private static String REGEX_MOBILEPHONE = "^0?1[34578]\\d{9}$";// 电话号码的正则表达式,11位
	/**
	 * Example: "02123456789" yields area code "021"; a hyphen after the area code, as in
	 * "010-23456789", gives no match.
	 */
	final private static String REGEX_ZIPCODE = "^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$";// 座机带区号的正则表达式

	private static Pattern PATTERN_URLPHONE = Pattern
			.compile(REGEX_URLPHONE);// 客户图片电话号码的正则表达式
	private static Pattern PATTERN_FIXEDPHONE = Pattern
			.compile(REGEX_FIXEDPHONE);// 客户电话号码的正则表达式
	private static Pattern PATTERN_MOBILEPHONE = Pattern
			.compile(REGEX_MOBILEPHONE);// 客户电话号码的正则表达式
	private static Pattern PATTERN_ZIPCODE = Pattern
			.compile(REGEX_ZIPCODE);// 电话号码查询正则表达式

	/**
	 * 检测输入字符串, 判断其是否为合法的url电话号码(客户图片形式电话号码)
	 *
	 * @param _str
	 *            输入字符串
	 *
	 * @return 合法时为真, 否则为假
	 */
	public static boolean isUrlPhone(String _str) {
		Matcher matcher = PATTERN_URLPHONE.matcher(_str);
		return matcher.matches();
	}

	/**
	 * 检测输入字符串, 判断其是否为合法的移动电话号码
	 *
	 * @param _str
	 *            输入字符串
	 *
	 * @return 合法时为真, 否则为假
	 */
	public static boolean isMobilePhone(String _str) {
		Matcher matcher = PATTERN_MOBILEPHONE.matcher(_str);
		return matcher.matches();
	}

	/**
	 * 检测输入字符串, 判断其是否为合法的固定电话号码
	 *
	 * @param _str
	 *            输入字符串
	 *
	 * @return 合法时为真, 否则为假
	 */
	public static boolean isFixedPhone(String _str) {
		Matcher matcher = PATTERN_FIXEDPHONE.matcher(_str);
		return matcher.matches();
	}

	/**
	 * 从座机带区号的电话号码中获取区号
	 *
	 * @param strNumber
	 * @return 区号或NULL
	 */
	public static String getZipFromHomephone(String strNumber) {
		Matcher matcher = PATTERN_ZIPCODE.matcher(strNumber);
		// Because of the ^ anchor, find only succeeds at the start; returns null when nothing
		// matches.
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * 验证有效的电话号码
	 *
	 * @param _number
	 *            待验证的电话号码
	 *
	 * @return 电话号码的属性
	 */
	public static Phone checkNumber(String _number) {
		Phone rtNum = null;
		String number = _number;
		// Null or empty input returns null, so callers must handle a missing Phone.
		if (number != null && number.length() > 0) {
			if (PhoneUtil.isMobilePhone(number)) {
				// Strip the optional leading 0 before taking the prefix: "013812345678" gives code
				// "1381234", while number keeps the original input.
				if (number.charAt(0) == '0')
					number = number.substring(1);
				rtNum = new Phone(PhoneUtil.PhoneType.CELLPHONE,
						number.substring(0, 7), _number);
			} else if (PhoneUtil.isFixedPhone(number)) {
				String zipCode = PhoneUtil.getZipFromHomephone(number);
				rtNum = new Phone(PhoneUtil.PhoneType.FIXEDPHONE, zipCode,
						_number);
			} else if (PhoneUtil.isUrlPhone(number)) {// url地址电话号码
				rtNum = new Phone(PhoneUtil.PhoneType.URLPHONE, null, PHONE_URL
						+ _number);
			} else {
				rtNum = new Phone(PhoneUtil.PhoneType.INVALIDPHONE, null,
						_number);
			}
		}
		return rtNum;
	}

	/**
	 * Immutable result of checkNumber; number is the input as given, except for URLPHONE, where it
	 * is PHONE_URL plus the input.
	 */
	public static class Phone {
		private PhoneUtil.PhoneType type; // 电话号码类型
		private String code; // 电话号码区号或编号
		private String number; // 正式可作为数值读取的电话号码

		public Phone(PhoneUtil.PhoneType _type, String _code, String _number) {
			type = _type;
			code = _code;
			number = _number;
		}

		public PhoneUtil.PhoneType getType() {
			return type;
		}

		public String getCode() {
			return code;
		}

		public String getNumber() {
			return number;
		}

		/**
		 * Example: "010-23456789转88" returns "01023456789"; without 转 the number is returned
		 * unchanged, hyphens included.
		 */
		public String getSimpleNumber() {
			String num = number;
			if (number.contains("转")) {
				num = number.substring(0, number.indexOf("转"));
				num = num.replace("-", "");
			}
			return num;
		}
		

		@Override
		public String toString() {
			return String.format("[number:%s, type:%s, code:%s]", number,
					type.name(), code);
		}

	}
}
