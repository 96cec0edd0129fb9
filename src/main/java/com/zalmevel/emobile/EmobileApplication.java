/*
 * Starts the Spring Boot application and registers the card-expiry scan as a Quartz job, fired by
 * a cron trigger whose expression is read from the emobile.cp.msg-scan-cron property.
 */
package com.zalmevel.emobile;

import com.zalmevel.emobile.module.cp.scheduling.CpWxMsgScanSyncTask;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 移动办公服务启动类
 */
@SpringBootApplication
public class EmobileApplication {

	public static void main(String[] args) {
		SpringApplication.run(EmobileApplication.class, args);
	}

	/** 企业微信模板卡片过期任务 */
	@Bean
	public JobDetail cpWxMsgScanSyncTask() {
		// storeDurably keeps the job registered even while no trigger points at it, and the
		// identity name is how the scheduler refers to it.
		return JobBuilder.newJob(CpWxMsgScanSyncTask.class).withIdentity("cpWxMsgScanSyncTask").storeDurably().build();
	}

	/** 按设置 emobile.cp.msg-scan-cron 执行 */
	@Bean
	public Trigger cpWxMsgScanSyncTrigger(JobDetail cpWxMsgScanSyncTask, @Value("${emobile.cp.msg-scan-cron}") String cron) {
		// An invalid cron expression makes cronSchedule throw, and a missing property stops the
		// value from being injected, so either fault stops startup.
		return TriggerBuilder.newTrigger().forJob(cpWxMsgScanSyncTask).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
	}
}
