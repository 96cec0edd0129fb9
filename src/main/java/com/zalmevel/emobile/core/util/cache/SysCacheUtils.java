/*
 * Loads the single-row tables sys_msg_setting and sys_base_setting into entities on every call,
 * with BeanPropertyRowMapper mapping snake_case columns to camelCase properties.
 */
package com.zalmevel.emobile.core.util.cache;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 系统设置
 */
public class SysCacheUtils {

	public static SysMsgSettingEntity getMsgSetting() {
		return get("select * from sys_msg_setting", SysMsgSettingEntity.class);
	}

	public static SysBaseSettingEntity getBaseSetting() {
		return get("select * from sys_base_setting", SysBaseSettingEntity.class);
	}

	private static <T> T get(String sql, Class<T> type) {
		// queryForObject needs exactly one row: an empty table throws
		// EmptyResultDataAccessException, and a table with more than one row throws
		// IncorrectResultSizeDataAccessException.
		return SpringApplicationContext.getBean(JdbcTemplate.class).queryForObject(sql, BeanPropertyRowMapper.newInstance(type));
	}
}
