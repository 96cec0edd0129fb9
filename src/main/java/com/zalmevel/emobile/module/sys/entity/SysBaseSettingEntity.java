/*
 * Holds the sys_base_setting columns, filled by BeanPropertyRowMapper in SysCacheUtils.
 */
package com.zalmevel.emobile.module.sys.entity;

import lombok.Data;

/**
 * 系统基础设置
 */
@Data
public class SysBaseSettingEntity {
	/** 上传文件的存储路径 */
	private String uploadPath;
	private String sysOuterUrl;
	private String sysInnerUrl;
}
