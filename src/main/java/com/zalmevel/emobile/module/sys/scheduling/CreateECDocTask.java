/*
 * Runnable that creates a document on the external server from a locally stored file and can be
 * handed to TaskThreadPool. Lombok builds the all-fields constructor in field order. Failures are
 * logged and never rethrown.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.AllArgsConstructor;

/**
 * 把上传到本服务器的文件存入泛微文库，作为上传人的文档
 */
@AllArgsConstructor
public class CreateECDocTask implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(CreateECDocTask.class);

	private final String userId;
	private final SysBaseFileEntity baseFile;
	private final String ecid;
	private final boolean isOpen;
	private final String from;
	private final String touserids;
	private final String togroupids;

	@Override
	public void run() {
		try {
			// Only thrown exceptions reach the catch block; an error reply still arrives as an R
			// and is logged here at info level.
			logger.info("创建泛微文档，文件id：{}，结果：{}", baseFile.getId(), EcologyUtils.createDoc(userId, baseFile, ecid, isOpen, from, touserids, togroupids));
		} catch (Exception e) {
			logger.error("创建泛微文档失败，文件id：" + baseFile.getId(), e);
		}
	}
}
