/*
 * Declares an empty class that holds no fields and defines no behaviour.
 */
package com.zalmevel.emobile.module.integrate.entity;

public class IntegrateOutsysInfoEntity {
}
