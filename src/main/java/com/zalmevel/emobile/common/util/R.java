package com.zalmevel.emobile.common.util;

import java.util.HashMap;

/**
 * 接口返回数据：errcode 为 0 表示成功
 */
public class R extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static R ok() {
		R r = new R();
		r.put("errcode", 0);
		r.put("errmsg", "ok");
		return r;
	}

	public static R error(String errmsg) {
		R r = new R();
		r.put("errcode", 500);
		r.put("errmsg", errmsg);
		return r;
	}

	@Override
	public R put(String key, Object value) {
		super.put(key, value);
		return this;
	}
}
