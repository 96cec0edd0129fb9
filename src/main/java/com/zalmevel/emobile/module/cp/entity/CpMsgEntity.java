/*
 * Row of cp_msg mapped by MyBatis-Plus; Lombok @Data supplies the accessors, equals and hashCode.
 */
package com.zalmevel.emobile.module.cp.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 企业微信推送消息
 */
@Data
@TableName("cp_msg")
public class CpMsgEntity {
    private String id;
    /** 发送消息的应用 */
    private String cpAgentId;
}
