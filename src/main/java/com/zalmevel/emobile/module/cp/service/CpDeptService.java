package com.zalmevel.emobile.module.cp.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.cp.api.bean.CpDepartment;
import com.zalmevel.emobile.module.cp.entity.CpDeptEntity;
import com.zalmevel.emobile.module.cp.vo.CpDeptVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.List;

/**
 * 企业微信部门service接口定义
 *
 */

public interface CpDeptService extends BaseService<CpDeptEntity> {
    /**
     * 获取部门详情
     * @param corpId
     * @param id
     * @param lang
     * @return
     * @throws Exception
     */
    R get(String corpId, String id, String lang)throws Exception;

    /**
     * 获取部门列表
     * @param corpId
     * @param pageIndex
     * @param pageSize
     * @param keyword
     * @param exportData
     * @param sortField
     * @param sortOrder
     * @param simulated
     * @return
     * @throws Exception
     */
    R listSimulated(String corpId,Integer pageIndex,Integer pageSize,String keyword,String exportData,String sortField,String sortOrder,boolean simulated)throws Exception;

    /**
     * 获取部门列表
     * @param corpId
     * @param pageIndex
     * @param pageSize
     * @param keyword
     * @param exportData
     * @param sortField
     * @param sortOrder
     * @return
     * @throws Exception
     */
    R list(String corpId,Integer pageIndex,Integer pageSize,String keyword,String exportData,String sortField,String sortOrder)throws Exception;

    /**
     * 同步删除部门（包括整个体系）（正常数据和模拟数据）
     * @param corpId
     * @param currentUser
     * @param id
     * @param lang
     * @return
     * @throws Exception
     */
    R deleteWhole(String corpId, SysBaseUserEntity currentUser, String id, String lang)throws Exception;

    /**
     * 同步删除部门（只操作正常数据）
     * @param corpId
     * @param currentUser
     * @param id  可以是一个，也可以是一串（用逗号分隔，包括父部门）
     * @param lang
     * @return
     * @throws Exception
     */
    R delete(String corpId, SysBaseUserEntity currentUser, String id, String lang)throws Exception;

    /**
     * 同步删除部门（可以指定是操作正常数据还是模拟数据）
     * @param corpId
     * @param currentUser
     * @param id  可以是一个，也可以是一串（用逗号分隔，包括父部门）
     * @param lang
     * @param simulated
     * @return
     * @throws Exception
     */
    R delete(String corpId, SysBaseUserEntity currentUser, String id, String lang, boolean simulated)throws Exception;

    /**
     * 同步创建部门（只操作正常数据）
     * @param cpDeptVo
     * @param currentUser
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R create(CpDeptVo cpDeptVo, SysBaseUserEntity currentUser, String corpId, String lang)throws Exception;

    /**
     * 同步创建部门（可以指定是操作正常数据还是模拟数据）
     * @param cpDeptVo
     * @param currentUser
     * @param corpId
     * @param lang
     * @param simulated
     * @return
     * @throws Exception
     */
    R create(CpDeptVo cpDeptVo, SysBaseUserEntity currentUser, String corpId, String lang, boolean simulated)throws Exception;


    /**
     * 同步更新部门（可以指定是正常数据还是模拟数据）
     * @param cpDeptVo
     * @param currentUser
     * @param corpId
     * @param lang
     * @param simulated
     * @return
     * @throws Exception
     */
    R update(CpDeptVo cpDeptVo, SysBaseUserEntity currentUser, String corpId, String lang, boolean simulated)throws Exception;

    /**
     * 同步更新部门（只操作正常数据）
     * @param cpDeptVo
     * @param currentUser
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R update(CpDeptVo cpDeptVo, SysBaseUserEntity currentUser, String corpId, String lang)throws Exception;

    /**
     * 同步更新部门（只更新本地数据库）
     * @param cpDept
     * @param currentUser
     * @param corpId
     * @param id
     * @param lang
     * @param simulated  是否是操作模拟部门（即复制出来的）
     * @return
     * @throws Exception
     */
    R update2DbService(CpDeptEntity cpDept, SysBaseUserEntity currentUser, String corpId, String id, String lang, boolean simulated) throws Exception;

    /**
     * 后台新建部门时，保存到数据库
     * @param cpDept
     * @param currentUser
     * @param corpId
     * @param lang
     * @param simulated
     * @return
     * @throws Exception
     */
    R add2DbService(CpDeptEntity cpDept, SysBaseUserEntity currentUser, String corpId, String lang, boolean simulated) throws Exception;

    /**
     * 删除部门，同步数据库
     * @param dept
     * @param currentUser
     * @param corpId
     * @param lang
     * @param regular
     * @return
     * @throws Exception
     */
    R delete2DbService(CpDeptEntity dept, SysBaseUserEntity currentUser, String corpId, String lang,boolean regular) throws Exception;

    /**
     * 同步正常部门数据到模拟表
     * @param corpId
     * @param currentUser
     * @param lang
     * @throws Exception
     */
    void syncNormalData2SimulatedTable(String corpId, SysBaseUserEntity currentUser, String lang)throws Exception;

    /**
     * 获取企业微信所有部门
     * @param corpId
     * @param userId
     * @return
     */
    List<CpDepartment> getCpAllDepartments(String corpId, String userId)throws Exception;

    /**
     * 从部门ID列表中获取根部门
     *
     * @param deptId
     * @return
     * @throws Exception
     */
    List<CpDeptEntity> getRootDeptFromIdList(List<String> deptId) throws Exception;

    /**
     * 批量删除部门
     * @param ids
     * @param currentUser
     * @param corpId
     * @param lang
     * @throws Exception
     */
    void batchDelete2DbService(List<String> ids, SysBaseUserEntity currentUser, String corpId, String lang)throws Exception;

    /**
     * 判断新部门列表是不是真的是只包含选中的根节点
     *
     */
    boolean isDeptPathContainRoot(String corpId, List<CpDeptEntity> cpDepts);

    /**
     * 解除部门之间的关系
     * @param dept
     * @param currentUser
     * @param corpId
     * @param lang
     * @param regular
     * @throws Exception
     */
    void removeRelevanceOfDept(CpDeptEntity dept, SysBaseUserEntity currentUser, String corpId, String lang,boolean regular)throws Exception;


    /**
     * 解除部门跟其他数据的关系
     *
     */
    R clearIntegrate(String corpId, Integer type, SysBaseUserEntity currentUser, String ids, String lang) throws Exception;

}
