/*
 * Row of sys_base_file describing one stored material file. Lombok @Data supplies the accessors.
 * Fields map to snake_case columns such as content_type and backup_path, which SysBaseFileService
 * and SysCdnFileController name directly in their queries.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 素材文件
 */
@Data
@TableName("sys_base_file")
public class SysBaseFileEntity {
	private String id;
	private String name;
	private String contentType;
	private Long size;
	private String path;
	private Date createTime;
	/** image、voice、video、file */
	private String mediaType;
	/** 1 为开放素材 */
	private Integer open;
	/** 素材来源：1 聊天，2 人脸，3 群头像，5 日志，6 可信域名 */
	private Integer fileFrom;
	/** 缩略图素材id */
	private String previewId;
	private byte[] ossContent;
	private String ossDownUrl;
	/** 1 为已备份 */
	private Integer backupStatus;
	private String backupPath;
}
