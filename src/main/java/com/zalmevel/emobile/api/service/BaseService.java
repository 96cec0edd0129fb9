package com.zalmevel.emobile.api.service;

/**
 * 基础 service
 */
public interface BaseService<T> {
}
