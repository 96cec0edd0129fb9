/*
 * Row of cp_msg_ext. The generic ext_field columns carry the meanings given in their comments;
 * ext_field3 is kept as a string even though CpMsgExtDao compares it as a number.
 */
package com.zalmevel.emobile.module.cp.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 企业微信推送消息扩展信息
 */
@Data
@TableName("cp_msg_ext")
public class CpMsgExtEntity {
    private String id;
    private Date createTime;
    /** 应用 agentid */
    private String extField2;
    /** 过期时间（毫秒） */
    private String extField3;
    /** 处理结果：1 全部已更新，0 更新失败 */
    private String extField4;
    /** 标题和描述 JSON */
    private String extField11;
    /** 已处理的人员，逗号分隔 */
    private String extField12;
    /** 人员与 response_code 的 JSON */
    private String extField16;
}
