/*
 * Declares an empty class that holds no fields and defines no behaviour.
 */
package com.zalmevel.emobile.module.cp.api.bean;

public class CpDepartment {
}
