/*
 * Compares the string exactly and case-sensitively with the MediaType constant names, so null or
 * "Image" both give false.
 */
package com.zalmevel.emobile.common.media;

/**
 * 素材文件工具
 */
public class MediaFile {

	/** 是否为允许的素材类型：image、voice、video、file */
	public static boolean isAllowMediaType(String type) {
		for (MediaType mediaType : MediaType.values()) {
			if (mediaType.name().equals(type)) {
				return true;
			}
		}
		return false;
	}
}
