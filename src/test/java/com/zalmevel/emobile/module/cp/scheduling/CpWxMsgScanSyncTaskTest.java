/*
 * Tests the Quartz job cpWxMsgScanSyncTask. Card messages are inserted into cp_msg and cp_msg_ext,
 * the job is triggered directly, and then ext_field4 and ext_field12 are read back for each
 * message. The helper servers' printed requests show which card updates the job sent, and with
 * what payload.
 */
package com.zalmevel.emobile.module.cp.scheduling;

import static org.assertj.core.api.Assertions.assertThat;

import com.zalmevel.emobile.AbstractTest;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

class CpWxMsgScanSyncTaskTest extends AbstractTest {

    @Autowired
    private Scheduler scheduler;

    /**
     * One second in the past, so cards given this expiry are already due.
     */
    private final long expired = System.currentTimeMillis() - 1000;

    @Test
    void expiresCardsAndRecordsDoneUsers() throws Exception {
        // 格式错误的消息跳过，不影响后续消息
        card("m0", 0, expired, "x");
        card("m1", 1, expired, "{\"u1\":\"code1\",\"u2\":\"code2\"}");
        // u4 的 response_code 已被 u1 使用，更新失败
        card("m2", 2, expired, "{\"u3\":\"code3\",\"u4\":\"code1\"}");
        // 没有人员更新成功，不能沿用上一条消息的已处理人员
        card("m3", 3, expired, "{\"u5\":\"code2\"}");
        // Expires an hour from now, so the job must leave both result columns null.
        card("m4", 4, expired + 3600_000, "{\"u6\":\"code6\"}");
        // m3 has the latest create_time among the due cards, so its result is awaited. m4 never
        // gets a result and cannot be awaited.
        runJob("m3");

        // m0's malformed JSON leaves both columns null. For m1 both users update, giving "1" and
        // "u1,u2,". For m2, u4 reuses code1 and fails, giving "0" with only u3. For m3, the only
        // user fails, so the list stays null instead of carrying u3 over from m2.
        assertThat(result("m0")).containsExactly(null, null);
        assertThat(result("m1")).containsExactly("1", "u1,u2,");
        assertThat(result("m2")).containsExactly("0", "u3,");
        assertThat(result("m3")).containsExactly("0", null);
        assertThat(result("m4")).containsExactly(null, null);
        // The updates go out asynchronously. After the code3 line appears, exactly one such line
        // must exist, carrying a button payload and no template_card.
        await(() -> STUB_OUTPUT.stream().anyMatch(line -> line.contains("\"response_code\":\"code3\"")));
        assertThat(STUB_OUTPUT).filteredOn(line -> line.contains("\"response_code\":\"code3\"")).singleElement().asString()
                .contains("\"button\":").doesNotContain("template_card");
    }

    @Test
    void undoUrlSettingSendsButtonCard() throws Exception {
        // The setting is a text,url pair. It is reset to empty in the finally block so that other
        // tests see the default.
        jdbcTemplate.update("update sys_setting set setting_value = 'Todo,http://localhost/todo' where setting_name = 'wx_msg_temp_card_undo_url'");
        try {
            card("m5", 5, expired, "{\"u7\":\"code7\"}");
            runJob("m5");
        } finally {
            jdbcTemplate.update("update sys_setting set setting_value = '' where setting_name = 'wx_msg_temp_card_undo_url'");
        }
        assertThat(result("m5")).containsExactly("1", "u7,");
        await(() -> STUB_OUTPUT.stream().anyMatch(line -> line.contains("\"response_code\":\"code7\"")));
        // With the setting present, the update is a button_interaction card whose button text and
        // url are the two halves of the setting.
        assertThat(STUB_OUTPUT).filteredOn(line -> line.contains("\"response_code\":\"code7\"")).singleElement().asString()
                .contains("\"card_type\":\"button_interaction\"", "\"text\":\"Todo\"", "\"url\":\"http://localhost/todo\"");
    }

    /**
     * order becomes create_time in whole seconds from the epoch, which fixes the processing order.
     * merge lets every call write the same agent row without a duplicate-key failure.
     */
    private void card(String id, int order, long expiry, String userCodes) {
        jdbcTemplate.update("merge into cp_agent values ('agent1', 'corp1', 'secret1')");
        jdbcTemplate.update("insert into cp_msg values (?, 'agent1')", id);
        // ext_field3 holds the expiry as epoch milliseconds in text, ext_field11 the card title
        // and description as JSON, and ext_field16 the user to response_code JSON.
        jdbcTemplate.update("insert into cp_msg_ext(id, create_time, ext_field2, ext_field3, ext_field11, ext_field16) values (?, ?, '1000002', ?, ?, ?)",
                id, new Timestamp(order * 1000L), String.valueOf(expiry), "{\"title\":\"t\",\"desc\":\"d\"}", userCodes);
    }

    /** 通过程序注册的 Quartz 任务执行一次，等到 lastId 有处理结果 */
    private void runJob(String lastId) throws Exception {
        // Fires the application's registered job now, outside its schedule. The call returns
        // before the job finishes, hence the wait.
        scheduler.triggerJob(JobKey.jobKey("cpWxMsgScanSyncTask"));
        await(() -> result(lastId).get(0) != null);
    }

    private List<String> result(String id) {
        // Returns [ext_field4, ext_field12]. queryForObject throws when the id has no row.
        return jdbcTemplate.queryForObject("select ext_field4, ext_field12 from cp_msg_ext where id = ?",
                (rs, i) -> Arrays.asList(rs.getString(1), rs.getString(2)), id);
    }
}
