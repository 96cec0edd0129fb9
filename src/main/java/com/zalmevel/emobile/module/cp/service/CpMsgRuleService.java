package com.zalmevel.emobile.module.cp.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.cp.entity.CpMsgRuleEntity;
import com.zalmevel.emobile.module.cp.vo.CpMsgRuleVo;

/**
 *  企业微信消息扫描规则 Service接口定义(CRUD)
 */

public interface CpMsgRuleService {

    /**
     * 通过主键获取一个规则对象
     * @param corpId
     * @param id
     * @param lang
     * @return
     * @throws Exception
     */
    R get(String corpId, String id, String lang) throws Exception;

    /**
     * 列表展示企业下所有扫描规则
     * @param corpId
     * @param searchText
     * @param lang
     * @return
     * @throws Exception
     */
    R list(String corpId, String searchText, String lang) throws Exception;

    /**
     * 创建扫描规则
     * @param cpMsgRuleVo
     * @param currentCorpId
     * @param lang
     * @return
     * @throws Exception
     */
    R create(CpMsgRuleVo cpMsgRuleVo, String currentCorpId, String lang) throws Exception;

    /**
     * 更新扫描规则
     * @param cpMsgRuleVo
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R update(CpMsgRuleVo cpMsgRuleVo, String corpId, String lang) throws Exception;

    /**
     * 删除扫描规则
     * @param corpId
     * @param id
     * @param lang
     * @return
     * @throws Exception
     */
    R delete(String corpId, String id, String lang) throws Exception;

    /**
     * 新增，修改扫描规则，需要对应修改扫描定时任务
     * @param cpMsgRuleEntity
     * @param corpId
     * @throws Exception
     */
    void dealCpMsgScanTask(CpMsgRuleEntity cpMsgRuleEntity, String corpId) throws Exception;
}
