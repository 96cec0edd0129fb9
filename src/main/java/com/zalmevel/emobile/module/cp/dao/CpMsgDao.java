/*
 * MyBatis-Plus mapper for cp_msg rows; queryMsgObject is a primary-key lookup that returns null
 * when no row matches.
 */
package com.zalmevel.emobile.module.cp.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.emobile.module.cp.entity.CpMsgEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CpMsgDao extends BaseMapper<CpMsgEntity> {

    default CpMsgEntity queryMsgObject(String id) {
        return selectById(id);
    }
}
