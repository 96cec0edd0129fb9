/*
 * Both tests return false for null; (?s) lets isChinese find a character after a line break, and
 * isNumeric rejects the empty string.
 */
package com.zalmevel.emobile.common.util;

/**
 * 正则工具
 */
public class RegexUtil {

	/** 是否包含中文字符 */
	public static boolean isChinese(String str) {
		return str != null && str.matches("(?s).*[\\u4e00-\\u9fa5].*");
	}

	/** 是否为纯数字 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
