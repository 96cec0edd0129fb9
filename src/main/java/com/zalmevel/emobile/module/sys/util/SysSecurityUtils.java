/*
 * Refuses upload names whose last extension, in any letter case, is on a fixed list of script,
 * executable and archive types.
 */
package com.zalmevel.emobile.module.sys.util;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 上传安全检查
 */
public class SysSecurityUtils {

	/** 不允许上传的扩展名 */
	private static final List<String> FORBIDDEN_EXTENSIONS = Arrays.asList("jsp", "jspx", "php", "asp", "aspx", "exe", "sh", "bat", "cmd", "dll", "vbs", "cgi", "jar", "war");

	public static boolean isUploadAllowedFileExtension(String fileName) {
		// Only the text after the last dot counts: "a.JSP" is refused, while "a.jsp.txt" and a
		// name without a dot pass.
		return !FORBIDDEN_EXTENSIONS.contains(StringUtils.substringAfterLast(fileName, ".").toLowerCase());
	}
}
