/*
 * Row of sys_base_user; avatar holds a sys_base_file id that createGroupAvatar reads.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 用户
 */
@Data
@TableName("sys_base_user")
public class SysBaseUserEntity {
	private String id;
	private String name;
	/** 头像素材id */
	private String avatar;
}
