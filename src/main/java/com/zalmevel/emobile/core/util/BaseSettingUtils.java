/*
 * Reads named values from the sys_setting table, querying the database on every call. A missing
 * row or a null value comes back as the empty string, so callers never receive null.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 系统设置（sys_setting 表），未设置时为空串
 */
public class BaseSettingUtils {

	/** 未处理人员的模板卡片按钮："按钮名称,url" */
	public static String getWxMsgTempCardUndoUrl() {
		return get("wx_msg_temp_card_undo_url");
	}

	/** 创建泛微文档的状态：1 异步存入文库，2、3 直接存到泛微 */
	public static String getCreateECDocStatus() {
		return get("create_ec_doc_status");
	}

	public static String getCreateECDocEcid() {
		return get("create_ec_doc_ecid");
	}

	public static String getCDNUrl() {
		return get("cdn_url");
	}

	/** 文件不存在时是否跳转到默认图片 */
	public static boolean openDefaultFileWhenFileUnExist() {
		// Only the exact value "1" turns this on; "", "0" and "true" all give false.
		return "1".equals(get("open_default_file"));
	}

	private static String get(String name) {
		List<String> values = SpringApplicationContext.getBean(JdbcTemplate.class)
				.queryForList("select setting_value from sys_setting where setting_name = ?", String.class, name);
		// When several rows share a name, only the first one returned is used.
		return values.isEmpty() ? "" : StringUtils.defaultString(values.get(0));
	}
}
