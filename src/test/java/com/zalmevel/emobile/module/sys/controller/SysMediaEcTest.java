/*
 * Tests media endpoints that call the document helper server on the application's behalf: uploads
 * with toec, document creation, sharing, saving to the cloud disk, invoice field parsing and the
 * edit url. The lines the helper prints show which calls reached it and with which parameters.
 */
package com.zalmevel.emobile.module.sys.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.zalmevel.emobile.AbstractTest;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class SysMediaEcTest extends AbstractTest {

	@Test
	void ecUploadDocumentShareCloudDiskCheckbillEdit() throws Exception {
		// toec=1 sends the file to the helper, whose ids are sequence numbers, so media_id is all
		// digits instead of a 32-character local id.
		String ecId = read(upload("ec.txt", "ec".getBytes(), "type", "file", "toec", "1", "touserids", "u2"), "$.media_id");
		assertThat(ecId).matches("[0-9]+");
		// Setting 1 makes a from=file upload also create a document, while the returned id stays
		// local. It is reset to 0 in the finally block, and the create call is awaited because it
		// arrives asynchronously.
		jdbcTemplate.update("update sys_setting set setting_value = '1' where setting_name = 'create_ec_doc_status'");
		try {
			assertThat(read(upload("doc.txt", "doc".getBytes(), "type", "file", "from", "file"), "$.media_id").toString()).hasSize(32);
		} finally {
			jdbcTemplate.update("update sys_setting set setting_value = '0' where setting_name = 'create_ec_doc_status'");
		}
		await(() -> STUB_OUTPUT.stream().anyMatch(line -> line.startsWith("doc/create") && line.contains("name=doc.txt")));
		assertThat(share("{\"media_ids\":\"" + ecId + "\",\"touserids\":\"u3\"}")).contains("\"errcode\":0");
		// The helper prints its sorted query map, such as "{ids=1, touserids=u3}". Requiring a
		// comma after the id keeps a longer id like 12 from matching.
		assertThat(STUB_OUTPUT).anyMatch(line -> line.startsWith("share") && line.contains("ids=" + ecId + ",") && line.contains("touserids=u3"));

		String invoiceId = read(upload("i1.txt", "No: 7\nSum: 9".getBytes(), "type", "file"), "$.media_id");
		String otherId = read(upload("i2.txt", "Code: A".getBytes(), "type", "file"), "$.media_id");
		// 泛微文件和本地文件一起共享
		assertThat(share("{\"media_ids\":\"" + ecId + "," + invoiceId + "\",\"touserids\":\"u2,u3\",\"togroupids\":\"g1\",\"groupid\":\"g0\"}")).contains("\"errcode\":0");
		// The local file gets one row per target, users u2 and u3 plus group g1, all with source
		// group g0, hence 3.
		assertThat(jdbcTemplate.queryForObject("select count(*) from sys_file_share where file_id = ? and from_group_id = 'g0'", Integer.class, invoiceId)).isEqualTo(3);
		assertThat(read(call("cloudDisk?media_id=" + invoiceId), "$.media_id").toString()).matches("[0-9]+");
		// The tenantid header sent by call must reach the helper's disk/save request.
		assertThat(STUB_OUTPUT).anyMatch(line -> line.startsWith("disk/save") && line.contains("tenantid=t1"));
		// Each "Key: value" line becomes a field of one object per file, in request order: "No:
		// 7\nSum: 9" gives {"No":"7","Sum":"9"}.
		assertThat(read(call("checkbill?media_ids=" + invoiceId + "," + otherId), "$.bills").toString()).isEqualTo("[{\"No\":\"7\",\"Sum\":\"9\"},{\"Code\":\"A\"}]");
		// Only the form of the url is checked: a URL-encoded gettemp link with a fileId, ending
		// with userid=1.
		assertThat(read(call("edit?media_id=" + invoiceId), "$.url").toString())
				.startsWith("http://localhost:19084/editor?fileurl=%2Femp%2Fapi%2Fmedia%2Fgettemp%3FfileId%3D").endsWith("&userid=1");
	}

	@Test
	void shareWithoutTargetAndUnknownIds() throws Exception {
		// A share with neither touserids nor togroupids returns errcode 70075.
		assertThat(share("{\"media_ids\":\"1\"}")).contains("\"errcode\":70075");
		// An all-digit id goes to the helper, and its "file 99999 not found" message comes back. A
		// non-numeric id is looked up locally instead.
		assertThat(share("{\"media_ids\":\"99999\",\"touserids\":\"u2\"}")).contains("99999 not found");
		assertThat(share("{\"media_ids\":\"nosuch\",\"touserids\":\"u2\"}")).contains("文件不存在");
		for (String path : new String[] {"checkbill?media_ids=nosuch", "edit?media_id=nosuch", "cloudDisk?media_id=nosuch"}) {
			// Unknown local ids give errcode 4040 on all three endpoints.
			assertThat(call(path)).contains("\"errcode\":4040");
		}
		String noFields = read(upload("n.txt", "nothing".getBytes(), "type", "file"), "$.media_id");
		// Content without any "Key: value" line yields "no invoice fields".
		assertThat(call("checkbill?media_ids=" + noFields)).contains("no invoice fields");
	}

	private String call(String path) throws Exception {
		// Sends user 1 and tenant t1. The body is decoded as UTF-8 for the Chinese messages.
		return mvc.perform(get("/emp/api/media/" + path).header("userid", "1").header("tenantid", "t1")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	private String share(String json) throws Exception {
		return mvc.perform(post("/emp/api/media/share").header("userid", "1").contentType(MediaType.APPLICATION_JSON).content(json))
				.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}
}
