package com.zalmevel.emobile.module.cp.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.cp.api.bean.CpUser;
import com.zalmevel.emobile.module.cp.entity.CpMsgRuleEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;
import com.zalmevel.emobile.module.cp.vo.CpUserVo;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.vo.LoginVo;

import java.util.List;
import java.util.Map;

/**
 * 企业微信用户service接口定义
 *
 */

public interface CpUserService extends BaseService<CpUserEntity> {

    /**
     *获取Em用户的详细信息
     * @param corpId
     * @param lang
     * @param id
     * @return
     * @throws Exception
     */
    R get(String corpId, String lang, String id)throws Exception;

    /**
     * 给登录用户和集成用户创建一个映射的关系,并更新用户的状态
     * @param login
     * @param cpUserEntity
     * @param outsysInfo
     * @return
     * @throws Exception
     */
    R bindingIntegrateUser(LoginVo login,CpUserEntity cpUserEntity, IntegrateOutsysInfoEntity outsysInfo)throws Exception;

    /**
     * 从外系统同步数据用户数据到本地数据库
     * @param cpUser
     * @return
     * @throws Exception
     */
    SysBaseUserEntity saveCpUser2Db(CpUser cpUser, String corpId, String lang)throws Exception;


    /**
     * 通过baseUserId和corpId来获取企业微信用户的openUserId（指向外系统的User，即OA系统的userID）
     * @param corpId
     * @param userId
     * @param simuladted
     * @return
     * @throws Exception
     */
    String getCpUserAccountOfOutUserIdByBaseUserId(String corpId, String userId, boolean simuladted)throws Exception;

    /**
     * corpId和外系统的outsysId，以及外系统的user——Id来查询BaseUserId
     */
    String getBaseUserIdByOutSysUserPrimaryKey(String corpId, String outsysId, String outsysUserId)throws Exception;

    /**
     * 根据手机号、corpId和外系统outsysId查询BaseUserId
     */
    String getBaseUserIdByMobileAndOutSysId(String mobile, String corpId, String outsysId)throws Exception;


    /**
     * 由CorpId,OutSysId，openAlias 三个参数获取一个CpUser列表
     */
    List<CpUserEntity> getCpUserListByOutSysUserPrimaryKey(String corpCode, String outsysId, String openAlias)throws Exception;

    /**
     * corpId和外系统的outsysId以及OAUserIds 转化为openUserIds
     */
    String getOpenUserIdsByOutsysUserIds(String corpId, String outSysId, String outSysUserIds, String separator)throws Exception;

    /**
     * corpId和外系统的outsysId以及OAUserIds 转化为openUserIds，按消息规则处理
     * @param corpId
     * @param outSysId
     * @param outSysUserIds
     * @param separator
     * @return
     * @throws Exception
     */
    String getOpenUserIdsByOutsysUserIds(String corpId, String outSysId, String outSysUserIds, String separator, CpMsgRuleEntity cpMsgRuleEntity)throws Exception;

    /**
     * Em企业号后台展示的列表
     * @param corpId
     * @param searchKey
     * @param pageIndex
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @param type 是否禁用状态
     * @param deptId
     * @param outerId
     * @param exportData
     * @param bindState
     * @return
     * @throws Exception
     */
    R list(String corpId, String searchKey, Integer pageIndex, Integer pageSize, String sortField, String sortOrder, Integer type, String deptId, Integer outerId, Integer exportData,Integer bindState, String createUser, String lang) throws Exception;

    /**
     * 删除一个或多个Em数据库用户
     * @param ids
     * @param type
     * @param currentUser
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R delete(String corpId, Integer type, SysBaseUserEntity currentUser, String ids, String lang) throws Exception;

    /**
     * Em后台新建用户
     * @param cpUserVo
     * @param waitCreate2Cp
     * @param currentUser
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R create(CpUserVo cpUserVo, boolean waitCreate2Cp, SysBaseUserEntity currentUser, String corpId, String lang) throws Exception;
    /**
     * Overload of create with synOA, the flag the update overload documents as whether to sync
     * back to OA.
     */
    R create(CpUserVo cpUserVo, boolean waitCreate2Cp, SysBaseUserEntity currentUser, String corpId, String lang, boolean synOA) throws Exception;

    /**
     * 更新用户
     * @param cpUserVo
     * @param currentUser
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R update(CpUserVo cpUserVo, SysBaseUserEntity currentUser, String corpId, String lang) throws Exception;

    /**
     * 更新一个用户时，更新到数据库
     * @param cpUserVo
     * @param currentUser
     * @param corpId
     * @param lang
     * @param synOA 是否同步回OA
     * @return
     * @throws Exception
     */
    R update(CpUserVo cpUserVo, SysBaseUserEntity currentUser, String corpId, String lang, boolean synOA) throws Exception;

    /**
     * 把CpUser转换成Map（简单的属性），提供给记录日志
     * @param cpUserEntity
     * @return
     * @throws Exception
     */
    Map<String,Object> convertSimpleCpUserEntity2Map(CpUserEntity cpUserEntity) throws Exception;
    /**
     * 把CpUser转换成Map（详细的相关信息），提供给记录日志
     * @param cpUserEntity
     * @return
     * @throws Exception
     */
    Map<String,Object> convertDetailCpUserEntity2Map(CpUserEntity cpUserEntity) throws Exception;

    /**
     * 设置人员的推送同步状态
     * @param corpId
     * @param status
     * @param id
     * @param lang
     * @return
     * @throws Exception
     */
    R setCpUserCorpStatus2Db(String corpId, int status, SysBaseUserEntity currentUser, String id, String lang) throws Exception;

    /**
     * 批量设置人员的状态同步状态
     * @param ids
     * @param status
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R batchSetCpUserCorpStatus2Db(String[] ids, int status, SysBaseUserEntity currentUser, String corpId, String lang) throws Exception;


    /**
     * 推送CpUser表中的一个人员数据到企业微信后台（Em数据库中的人员）
     * @param id
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R push(String id, SysBaseUserEntity currentUser, String corpId, String lang) throws Exception;

    /**
     * 同步推送CpUser表中的一个人员数据到企业微信后台（集成中间表中的人员）
     * @param user
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R push(CpUserEntity user, SysBaseUserEntity currentUser, String corpId, String lang) throws Exception;

    /**
     * 做数据同步后，对原系统中的用户状态属性进行更新
     * @param corpId
     * @return
     * @throws Exception
     */
    int resetUserStatus(String corpId) throws Exception;

    /**
     * 根据userId列表批量修改同步状态
     * @param userIds
     * @param status
     * @return
     */
    int batchSetUserSyncStatus(List<String> userIds, int status) throws Exception;

    /**
     * 批量删除人员信息
     * @param ids
     * @param type
     * @param currentUser
     * @param corpId
     * @param lang
     * @return
     * @throws Exception
     */
    R batchdelete(String[] ids, Integer type, SysBaseUserEntity currentUser, String corpId, String lang) throws Exception;


    /**
     * 批量人员打标签
     * @param corpId    当前需要批量添加标签的企业
     * @param tagIds    标签id（多个以逗号分隔）
     * @param datas     数据（多个以逗号分隔）
     * @param currentUser
     * @param deptId
     * @return
     * @throws Exception
     */
    R batchsettag(String corpId, String tagIds, String datas, SysBaseUserEntity currentUser, String deptId, String lang) throws Exception;

    /**
     * 批量人员取消标签
     * @param corpId
     * @param tagIds
     * @param datas
     * @param currentUser
     * @param deptId
     * @param lang
     * @return
     * @throws Exception
     */
    R deltag(String corpId, String tagIds, String datas, SysBaseUserEntity currentUser, String deptId, String lang) throws Exception;

    /**
     * 导出企业微信中的人员
     * @param corpId
     * @param searchKey
     * @param outerId
     * @param bindState
     * @param type
     * @param exportType
     * @return
     * @throws Exception
     */
    List<Map<String,Object>> exportCpUser(String corpId,String searchKey,String outerId, Integer bindState, Integer type, Integer exportType)throws Exception;

    /**
     * 删除企业微信中没有同步过的人员
     * @param corpId
     * @return
     * @throws Exception
     */
    R deleteunsync(String corpId)throws Exception;


    /**
     * 导入人员
     * @param cpuserList
     * @param corpId
     * @param lang
     * @param type
     * @param currentUser
     * @param outerId
     * @param bindState
     * @return
     * @throws Exception
     */
    R importCpUser(List<List<List<Object>>> cpuserList, String corpId, String lang, Integer type,SysBaseUserEntity currentUser,String outerId, String bindState)throws Exception;

    /**
     * 删除集成中间库中无效的绑定数据
     * @param corpId
     * @throws Exception
     */
    void deleteInvalidBind(String corpId) throws Exception;


    /**
     * 对接OA回调人员的同步
     * @return
     * @throws Exception
     */
    List<R> pushOAUser2Em(JsonNode oaUserJsonNode, SysBaseUserEntity currentUser) throws Exception;


    /**
     * 删除OA回调的人员
     * @param id
     * @return
     * @throws Exception
     */
    List<R> deleteOAUser2Em(List<String> id, SysBaseUserEntity currentUser, String corpId) throws Exception;

    /**
     * 处理定制化扩展点，根据规则通过outsysuserids获取openuserids；
     * @param corpId
     * @param outSysId
     * @param outSysUserIds
     * @param separator
     * @return
     * @throws Exception
     */
    List<String> getOpenUserIdsByOutsysUserIdsForDg(String corpId, String outSysId, String outSysUserIds, String separator) throws Exception;

    /**
     * 把CpUserVo转换为CpUser
     * @param cpUserEntity
     * @param cpUserVo
     * @param corpId
     * @param type
     * @return
     * @throws Exception
     */
    CpUser convertCpUserVo2CpUser(CpUserEntity cpUserEntity, CpUserVo cpUserVo, String corpId, Integer type)throws Exception;

    /**
     * 根据CorpId和OutSysId获取有效数据
     * @param corpId
     * @param outSysId
     * @return
     * @throws Exception
     */
    List<Map<String,Object>> getCpUserByCorpIdAndOutSysId(String corpId, String outSysId)throws Exception;


    /**
     * 按企业推送人员数据
     */
    R userlistPerCorp(String[] corps, SysBaseUserEntity currentUser, String byBindExist, String lang)throws Exception;

    /**
     * 删除被禁用的记录
     * @param type
     * @param currentUser
     * @param ids
     * @param lang
     * @return
     * @throws Exception
     */
    R deletedisable(Integer type, SysBaseUserEntity currentUser, String ids, String lang)throws Exception;
}
