/*
 * Request body for a file move. Both paths are required, but the NotBlank checks run only when
 * validation uses AddGroup.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 文件迁移参数
 */
@Data
public class SysMediaMoveVo {
	@NotBlank(message = "old_path不能为空", groups = AddGroup.class)
	private String old_path;
	@NotBlank(message = "new_path不能为空", groups = AddGroup.class)
	private String new_path;
}
