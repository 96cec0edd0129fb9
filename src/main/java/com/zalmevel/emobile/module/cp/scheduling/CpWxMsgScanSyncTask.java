/*
 * A Quartz job that walks pending template card message records and pushes a card update to each
 * recipient not yet marked as done. execute fetches records with the current time and the flag
 * "0", then loads each record's push message to get its agent id. It passes both to
 * dealWxTempCardMsg, which returns a status code and the list of done users. The job then stores
 * the code in ExtField4 and the comma-joined done list in ExtField12. ExtField12 carries progress
 * between runs, so a later run only retries users still missing from it.
 */
package com.zalmevel.emobile.module.cp.scheduling;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.module.cp.api.CpAPI;
import com.zalmevel.emobile.module.cp.api.CpApiService;
import com.zalmevel.emobile.module.cp.api.error.CpErrorException;
import com.zalmevel.emobile.module.cp.dao.CpMsgDao;
import com.zalmevel.emobile.module.cp.dao.CpMsgExtDao;
import com.zalmevel.emobile.module.cp.entity.CpMsgEntity;
import com.zalmevel.emobile.module.cp.entity.CpMsgExtEntity;
import com.zalmevel.emobile.module.cp.service.CpMsgService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 企业微信模板卡片消息定时任务（更新模板卡片消息为已过期状态,记录已处理的人员）
 */
@DisallowConcurrentExecution // 同一任务不并发执行
public class CpWxMsgScanSyncTask implements Job {
    private static Logger logger = LoggerFactory.getLogger(CpWxMsgScanSyncTask.class);

    /**
     * Looked up from the Spring context when the job object is constructed, so the context must
     * already be started by then.
     */
    public CpMsgService cpMsgService = SpringApplicationContext.getBean(CpMsgService.class);

    @Resource
    private CpMsgExtDao cpMsgExtDao;
    @Resource
    private CpMsgDao cpMsgDao;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        logger.info("正在执行企业微信模块卡片定时任务测试...");
        // A new formatter is created per run and is used only for log output.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            long currentTime = System.currentTimeMillis();
            // The current time is passed in epoch milliseconds.
            List<CpMsgExtEntity> cpMsgExtEntityList = cpMsgExtDao.queryUndealMsg(currentTime,"0");
            // A null or empty result ends the run without touching any record.
            if (cpMsgExtEntityList == null || cpMsgExtEntityList.size()<=0){
                logger.info("未查询到还未处理的模板卡片消息");
                return;
            }
            logger.info("查询到还未处理的模板卡片消息size===>{}",cpMsgExtEntityList.size());
            // Reassigned on every iteration before use, so no value carries over from the previous
            // message.
            CpMsgEntity cpMsgEntity = null;
            for (CpMsgExtEntity cpMsgExtEntity : cpMsgExtEntityList) {
                try {
                    // ExtField3 must hold epoch milliseconds as a decimal string. Any other value
                    // throws here; that message is skipped and later messages are still processed.
                    logger.info("查询到的消息ID===>{},创建时间====>{},过期时间====>{}",cpMsgExtEntity.getId(),sdf.format(cpMsgExtEntity.getCreateTime()),sdf.format(Long.valueOf(cpMsgExtEntity.getExtField3())));
                    cpMsgEntity = cpMsgDao.queryMsgObject(cpMsgExtEntity.getId());
                    // A blank agent id leaves the record unchanged, because
                    // CpAPI.getCpServiceByAgent needs it to pick the API service.
                    if (cpMsgEntity == null || StringUtils.isBlank(cpMsgEntity.getCpAgentId())) {
                        logger.info("没有找到消息推送实体...");
                        continue;
                    }
                    Map<String,Object> resultMap = dealWxTempCardMsg(cpMsgExtEntity,cpMsgEntity);
                    // "1" means every pending user was updated and "0" means an update call failed
                    // part way.
                    String result = String.valueOf(resultMap.get("reCode"));
                    List<String> isDoneUserList = (List<String>) resultMap.get("isDoneUserList");

                    CpMsgExtEntity update = new CpMsgExtEntity();
                    // 更新已处理成功的人员（包含原先已处理的人员）
                    if (isDoneUserList != null && isDoneUserList.size()>0){
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String isDoneUser : isDoneUserList) {
                            stringBuilder.append(isDoneUser).append(",");
                        }
                        update.setExtField12(stringBuilder.toString());
                    }
                    update.setId(cpMsgExtEntity.getId());
                    update.setExtField4(result);
                    cpMsgService.updateResponseCode(update);
                } catch (Exception e) {
                    // 单条消息处理异常时跳过，不影响后续消息
                    logger.error("模板卡片消息处理异常,消息ID===>{}", cpMsgExtEntity.getId(), e);
                }
            }
        } catch (Exception e) {
            // Only the query can fail here; errors of a single message are caught in the loop.
            e.printStackTrace();
        }
    }

    /**
     * 返回处理状态
     * @param cpMsgExtEntity
     * @param cpMsgEntity
     */
    private Map<String,Object> dealWxTempCardMsg(CpMsgExtEntity cpMsgExtEntity, CpMsgEntity cpMsgEntity) throws Exception{
        // Holds exactly the two keys read by execute: reCode and isDoneUserList.
        Map<String,Object> result = new HashMap<>();
        CpApiService cpApiService = CpAPI.getCpServiceByAgent(cpMsgEntity.getCpAgentId());
        List<String> undoUserList = new ArrayList<>();// 未处理的人员集合
        List<String> isDoneUserList = new ArrayList<>();// 已处理的人员集合
        if (cpMsgExtEntity.getExtField12() != null ){
            // The list is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size, and the add calls below would throw UnsupportedOperationException.
            isDoneUserList = new ArrayList<>(Arrays.asList(cpMsgExtEntity.getExtField12().split(",")));
        }
        // ExtField16 must be a JSON object that maps each user id to that user's response_code. A
        // parse failure or a non-object value propagates to execute's per-message catch.
        JsonElement msgResCodeJe = new JsonParser().parse(cpMsgExtEntity.getExtField16());// 转为json元素
        JsonObject msgResCodeJo = msgResCodeJe.getAsJsonObject(); // 转为json 对象，方便获取每个人的code  KEY是人员，Value是responseCode
        Iterator<String> keys = msgResCodeJo.keySet().iterator();
        String joKey = "";
        // Keeps the JSON keys not already done; e.g. keys u1, u2 with ExtField12 "u1," leave only
        // u2 pending.
        while (keys.hasNext()){
            joKey = keys.next();// 下一个KEY 人员
            // 筛选未处理的人员
            if (!isDoneUserList.contains(joKey)){
                undoUserList.add(joKey);
            }
        }
        logger.info("消息ID【{}】还未处理的人员有：{}",cpMsgExtEntity.getId(),undoUserList.toString());

        if (undoUserList != null && undoUserList.size()>0){
            // ExtField11 must be a JSON object with title and desc string members. It is parsed
            // only when someone is still pending.
            JsonElement titleAndDescJe = new JsonParser().parse(cpMsgExtEntity.getExtField11());// 转为json元素---包含title,desc,形式
            JsonObject titleAndDescJo = titleAndDescJe.getAsJsonObject();
            String[] btnNameAndBtnUrl = BaseSettingUtils.getWxMsgTempCardUndoUrl().split(",");
            for (String user : undoUserList) {
                // Any other shape, including a URL that itself contains a comma, falls back to the
                // expired-button update in the else branch.
                if (StringUtils.isNotBlank(BaseSettingUtils.getWxMsgTempCardUndoUrl()) && btnNameAndBtnUrl.length==2) {
                    JsonObject params = new JsonObject();
                    // The agentid in the payload comes from ExtField2, while the API service was
                    // chosen by the message entity's agent id.
                    params.addProperty("agentid", cpMsgExtEntity.getExtField2());// agentID
                    JsonObject templateCard = new JsonObject();
                    templateCard.addProperty("card_type","button_interaction");//templateCard
                    JsonObject titleAndDesc = new JsonObject();
                    titleAndDesc.addProperty("title",titleAndDescJo.get("title").getAsString());//title
                    templateCard.add("main_title", titleAndDesc);//main_title
                    templateCard.addProperty("sub_title_text",titleAndDescJo.get("desc").getAsString());//desc
                    JsonObject cardAction = new JsonObject();
                    cardAction.addProperty("type","1");//card_action.type
                    cardAction.addProperty("url",btnNameAndBtnUrl[1]);//card_action.url
                    templateCard.add("card_action", cardAction);
                    JsonArray btnArray = new JsonArray();//button_list下模板按钮配置
                    JsonObject btnJson = new JsonObject();
                    btnJson.addProperty("style",4);
                    btnJson.addProperty("type",1);
                    btnJson.addProperty("text",btnNameAndBtnUrl[0]);// 未处理人员的配置按钮名称
                    btnJson.addProperty("url",btnNameAndBtnUrl[1]);
                    btnArray.add(btnJson);
                    templateCard.add("button_list",btnArray);
                    // Each call targets one user with that user's own response code. get(user)
                    // cannot return null here because user was taken from this object's keys.
                    params.addProperty("userids", user);
                    params.addProperty("response_code",msgResCodeJo.get(user).getAsString()); // responseCode
                    params.add("template_card",templateCard);
                    try {
                        // 更新消息
                        cpApiService.updateWxTempCardMsg(params.toString());
                        // A user is added only after the call returns without error, so the list
                        // records confirmed updates only.
                        isDoneUserList.add(user);//这个人更新成功就放到已处理的集合中
                    }catch (CpErrorException e){
                        logger.info("模板卡片消息变更失败===>{}",e.getError().getErrorMsg());
                        result.put("reCode","0");
                        result.put("isDoneUserList",isDoneUserList);
                        return result;
                    }
                }else {
                    // 未配置按钮参数时，只把按钮更新为已过期
                    JsonObject updateParams = new JsonObject();
                    updateParams.addProperty("agentid",cpMsgExtEntity.getExtField2());
                    updateParams.addProperty("button","已过期");
                    updateParams.addProperty("userids",user);
                    // This uses the same per-user response code lookup as the full card branch.
                    updateParams.addProperty("response_code",msgResCodeJo.get(user).getAsString());
                    try {
                        cpApiService.updateWxTempCardMsg(updateParams.toString());
                        isDoneUserList.add(user);//这个人更新成功就放到已处理的集合中
                    } catch (CpErrorException e) {
                        logger.info("模板卡片消息变更失败===>{}",e.getError().getErrorMsg());
                        result.put("reCode","0");
                        result.put("isDoneUserList",isDoneUserList);
                        return result;
                    }
                }
            }
            // Reached only when every pending user succeeded; the returned list holds the previous
            // done users plus those added in this run.
            result.put("reCode","1");
            result.put("isDoneUserList",isDoneUserList);
            return result;// 能到这里就是状态更新成功了（返回状态标识，已处理完毕的人员集合）
        }else {
            // 全部人员已处理完毕，返回状态标识，已处理完毕的人员集合
            result.put("reCode","1");
            result.put("isDoneUserList",isDoneUserList);
            return result;
        }
    }
}
