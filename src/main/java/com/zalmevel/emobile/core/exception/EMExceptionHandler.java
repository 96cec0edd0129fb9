/*
 * Turns an EMException escaping a controller into an R body. The 500 set by R.error is replaced
 * with the exception's own code, for example 401 or 4040.
 */
package com.zalmevel.emobile.core.exception;

import com.zalmevel.emobile.common.util.R;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常转为 R 返回
 */
@RestControllerAdvice
public class EMExceptionHandler {

	@ExceptionHandler(EMException.class)
	public R handle(EMException e) {
		return R.error(e.getErrmsg()).put("errcode", e.getErrcode());
	}
}
