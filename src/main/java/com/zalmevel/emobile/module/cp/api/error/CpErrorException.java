/*
 * Checked exception that wraps a CpError. Its message is the code and message joined by a colon,
 * so code -1 with message "timeout" gives "-1:timeout".
 */
package com.zalmevel.emobile.module.cp.api.error;

/**
 * 企业微信接口调用异常
 */
public class CpErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    private final CpError error;

    public CpErrorException(CpError error) {
        super(error.getErrorCode() + ":" + error.getErrorMsg());
        this.error = error;
    }

    public CpError getError() {
        return error;
    }
}
