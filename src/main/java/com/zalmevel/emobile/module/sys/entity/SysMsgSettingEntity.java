package com.zalmevel.emobile.module.sys.entity;

import lombok.Data;

/**
 * 消息设置
 */
@Data
public class SysMsgSettingEntity {
	/** 文件存储方式：1 本服务器，2 泛微文库 */
	private Integer fileSaveType;
	/** 聊天文件大小限制（MB），-1 为不限制 */
	private Integer fileSizeLimit;
}
