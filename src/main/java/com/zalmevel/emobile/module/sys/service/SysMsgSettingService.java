/*
 * Looks up a user's upload size limit for one limit type in sys_msg_user_limit, and returns the
 * caller's default when that user and type have no row.
 */
package com.zalmevel.emobile.module.sys.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 消息设置service
 */
@Service
public class SysMsgSettingService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 用户的上传大小限制（MB）：未单独设置时为 defaultLimit，-1 为不限制
	 */
	public int getFileuploadLimitForClient(String userId, String limitType, int defaultLimit) {
		List<Integer> limits = jdbcTemplate.queryForList("select size_limit from sys_msg_user_limit where user_id = ? and limit_type = ?", Integer.class, userId, limitType);
		// An empty result means there is no per-user setting. If there are several rows, the first
		// one returned wins. Example: with no row and defaultLimit 10 the result is 10, and a
		// stored -1 is returned as -1.
		return limits.isEmpty() ? defaultLimit : limits.get(0);
	}
}
