/*
 * MyBatis-Plus mapper giving CRUD access to sys_base_file through SysBaseFileEntity, with no added
 * queries.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysBaseFileDao extends BaseMapper<SysBaseFileEntity> {
}
