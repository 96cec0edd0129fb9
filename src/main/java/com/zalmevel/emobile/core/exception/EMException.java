/*
 * Unchecked business error that carries a numeric errcode beside its message; EMExceptionHandler
 * turns it into an R that holds both.
 */
package com.zalmevel.emobile.core.exception;

/**
 * 业务异常，带错误码
 */
public class EMException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errcode;

	public EMException(int errcode, String errmsg) {
		super(errmsg);
		this.errcode = errcode;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return getMessage();
	}
}
