/*
 * Service that writes processing results back to cp_msg_ext rows through CpMsgExtDao.
 */
package com.zalmevel.emobile.module.cp.service;

import com.zalmevel.emobile.module.cp.dao.CpMsgExtDao;
import com.zalmevel.emobile.module.cp.entity.CpMsgExtEntity;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 企业微信消息service
 */
@Service
public class CpMsgService {
    @Resource
    private CpMsgExtDao cpMsgExtDao;

    /**
     * 更新处理结果（ExtField4）和已处理人员（ExtField12），为空的字段不更新
     */
    public void updateResponseCode(CpMsgExtEntity ext) {
        // updateById matches on ext.getId(), so the id must be set; when no row has that id,
        // nothing changes.
        cpMsgExtDao.updateById(ext);
    }
}
