/*
 * MyBatis-Plus mapper giving CRUD access to sys_base_user through SysBaseUserEntity, with no added
 * queries.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysBaseUserDao extends BaseMapper<SysBaseUserEntity> {
}
