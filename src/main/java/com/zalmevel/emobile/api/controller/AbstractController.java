/*
 * Base class for controllers. It reads the caller's identity from the userid and tenantid request
 * headers and writes an R result as a JSON body with a chosen HTTP status. Subclasses use these
 * helpers inside request handlers, because the injected request is the one being served on the
 * current thread.
 */
package com.zalmevel.emobile.api.controller;

import com.google.gson.Gson;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器基类。登录服务不在本项目中：当前用户由请求头 userid 指定，租户由请求头 tenantid 指定
 */
public abstract class AbstractController {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Spring injects a proxy that resolves to the current thread's request, so this field is only
	 * usable while a request is being handled.
	 */
	@Autowired
	private HttpServletRequest request;

	@Autowired
	private SysBaseUserDao sysBaseUserDao;

	/** 当前用户，未登录或用户不存在时为 null */
	protected SysBaseUserEntity getBaseUser() {
		String userId = request.getHeader("userid");
		// A blank header returns null without touching the database, and an id with no matching
		// row also gives null.
		return StringUtils.isBlank(userId) ? null : sysBaseUserDao.selectById(userId);
	}

	protected String getTenantId() {
		return request.getHeader("tenantid");
	}

	protected void doJsonResponse(HttpServletRequest request, HttpServletResponse response, int status, R r) throws IOException {
		response.setStatus(status);
		response.setContentType("application/json;charset=UTF-8");
		// Gson writes R as a plain JSON object of its entries, for example
		// {"errcode":500,"errmsg":"..."}.
		response.getWriter().write(new Gson().toJson(r));
	}
}
