/*
 * parse delegates to valueOf, so an unknown name throws IllegalArgumentException.
 */
package com.zalmevel.emobile.common.media;

/**
 * 素材类型
 */
public enum MediaType {
	image, voice, video, file;

	public static MediaType parse(String type) {
		return valueOf(type);
	}
}
