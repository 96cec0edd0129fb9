/*
 * Declares an empty value class that has no fields or behaviour.
 */
package com.zalmevel.emobile.module.sys.vo;

public class LoginVo {
}
