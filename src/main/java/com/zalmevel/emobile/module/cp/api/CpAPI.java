/*
 * Keeps one CpApiService per agent id in a process-wide map. Each service is built on first use
 * from its cp_agent row and the emobile.cp.api-url property, so later callers share that service's
 * cached access token.
 */
package com.zalmevel.emobile.module.cp.api;

import com.zalmevel.emobile.core.context.SpringApplicationContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 企业微信接口入口：按应用取接口服务
 */
public class CpAPI {
    private static final Map<String, CpApiService> SERVICES = new ConcurrentHashMap<>();

    /**
     * 应用的接口服务，企业 id 和 secret 取自 cp_agent 表；同一应用复用同一服务，access_token 在过期前复用
     */
    public static CpApiService getCpServiceByAgent(String cpAgentId) {
        // computeIfAbsent runs the lookup at most once per id; if queryForMap throws because there
        // is no row, nothing is stored and the next call tries again.
        return SERVICES.computeIfAbsent(cpAgentId, id -> {
            Map<String, Object> agent = SpringApplicationContext.getBean(JdbcTemplate.class)
                    .queryForMap("select corp_id, secret from cp_agent where id = ?", id);
            String apiUrl = SpringApplicationContext.getBean(Environment.class).getProperty("emobile.cp.api-url");
            return new CpApiService(apiUrl, (String) agent.get("corp_id"), (String) agent.get("secret"));
        });
    }
}
