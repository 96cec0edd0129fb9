/*
 * Maps a few known error codes to fixed messages and wraps the message in an R that carries the
 * code; an unknown code gives a null errmsg.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.R;

import java.util.Map;

/**
 * 错误码
 */
public class ErrcodeUtil {

	private static final Map<Integer, String> ERRMSGS = Map.of(
			200, "上传文件不能为空",
			134, "不允许上传类型",
			136, "文件合法性检查错误",
			137, "不允许上传此大小的文件",
			70075, "分享文件，对象群组或userids不能为空");

	public static R getR(int errcode) {
		return R.error(ERRMSGS.get(errcode)).put("errcode", errcode);
	}
}
