/*
 * MyBatis-Plus mapper for cp_msg_ext with one added query. It selects rows whose ext_field16 is
 * set, whose ext_field3 (cast to bigint) is at or before the given time in milliseconds, and whose
 * ext_field4 is null or equal to status, oldest first.
 */
package com.zalmevel.emobile.module.cp.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.emobile.module.cp.entity.CpMsgExtEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CpMsgExtDao extends BaseMapper<CpMsgExtEntity> {

    /**
     * 已过期且未处理（或处理结果为 status）的模板卡片消息
     */
    @Select("select * from cp_msg_ext where ext_field16 is not null and cast(ext_field3 as bigint) <= #{currentTime}"
            + " and (ext_field4 is null or ext_field4 = #{status}) order by create_time")
    List<CpMsgExtEntity> queryUndealMsg(long currentTime, String status);
}
