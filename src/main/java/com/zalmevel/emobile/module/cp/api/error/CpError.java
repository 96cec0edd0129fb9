/*
 * Holds an error code and message; Lombok generates the getters and the two-argument constructor.
 */
package com.zalmevel.emobile.module.cp.api.error;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 企业微信接口返回的错误
 */
@Getter
@AllArgsConstructor
public class CpError {
    private int errorCode;
    private String errorMsg;
}
