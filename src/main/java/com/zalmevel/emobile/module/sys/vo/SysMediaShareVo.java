/*
 * Share request fields, with accessors generated by Lombok @Data.
 */
package com.zalmevel.emobile.module.sys.vo;

import lombok.Data;

/**
 * 共享素材参数，id 均以逗号分隔
 */
@Data
public class SysMediaShareVo {
	private String media_ids;
	private String touserids;
	private String togroupids;
	/** 素材所在的群组id */
	private String groupid;
}
