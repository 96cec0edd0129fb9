/*
 * Integration tests for the media group-avatar, file-move, move-validation and API-doc endpoints,
 * run through MockMvc on the shared test application.
 */
package com.zalmevel.emobile.module.sys.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.zalmevel.emobile.AbstractTest;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class SysMediaAvatarMoveTest extends AbstractTest {

	@Test
	void groupAvatarIsGridOfMemberTiles() throws Exception {
		String red = read(upload("r.png", png(Color.RED), "type", "image"), "$.media_id");
		// merge sets a1's avatar to the uploaded red image's media id, while a2 gets none. The
		// unknown id nosuch is passed along as well.
		jdbcTemplate.update("merge into sys_base_user values ('a1', 'a1', ?)", red);
		jdbcTemplate.update("merge into sys_base_user values ('a2', 'a2', null)");
		String avatarId = read(mvc.perform(get("/emp/api/media/avatar/create").param("userids", "a1,a2,nosuch").header("userid", "1"))
				.andReturn().getResponse().getContentAsString(), "$.media_id");
		byte[] content = fetch(get("/emp/api/media/get").param("media_id", avatarId).header("userid", "1")).getContentAsByteArray();
		BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(content));
		// A 200-pixel avatar splits into four 100-pixel cells, sampled at their centres (50 and
		// 150). The first cell is red from a1's image, the next two are white, and the last is
		// light grey.
		assertThat(new int[] {avatar.getWidth(), avatar.getRGB(50, 50), avatar.getRGB(150, 50), avatar.getRGB(50, 150), avatar.getRGB(150, 150)})
				.containsExactly(200, Color.RED.getRGB(), Color.WHITE.getRGB(), Color.WHITE.getRGB(), Color.LIGHT_GRAY.getRGB());
		// Empty userids without a userid header gives a body with errcode 500, not an HTTP error
		// status.
		assertThat(mvc.perform(get("/emp/api/media/avatar/create").param("userids", "")).andReturn().getResponse().getContentAsString())
				.contains("\"errcode\":500");
	}

	@Test
	void checkmoveAndDomoveKeepFilesServed() throws Exception {
		String id = read(upload("m.txt", "move me".getBytes(), "type", "file"), "$.media_id");
		String oldPath = jdbcTemplate.queryForObject("select path from sys_base_file where id = ?", String.class, id);
		// The expected count and byte total cover every file row under target/test-upload, not
		// only this upload, because earlier tests share the database.
		Map<String, Object> stored = jdbcTemplate.queryForMap("select count(*) c, sum(size) s from sys_base_file where path like 'target/test-upload/%'");
		// nanoTime makes the target directory new on every run, which the check relies on
		// (new_path_exists false).
		String newPath = "target/moved-" + System.nanoTime();
		String body = "{\"old_path\":\"target/test-upload\",\"new_path\":\"" + newPath + "\"}";
		String check = move("checkmove", body);
		assertThat(new Object[] {read(check, "$.count").toString(), read(check, "$.size").toString(), read(check, "$.new_path_exists")})
				.containsExactly(stored.get("c").toString(), stored.get("s").toString(), false);
		// checkmove only reports. domove must then move the same number of files it counted.
		assertThat(read(move("domove", body), "$.count").toString()).isEqualTo(stored.get("c").toString());
		// Only the path prefix changes: target/test-upload/x becomes target/moved-N/x.
		assertThat(jdbcTemplate.queryForObject("select path from sys_base_file where id = ?", String.class, id))
				.isEqualTo(newPath + oldPath.substring("target/test-upload".length()));
		// The moved file is still served under its old media id.
		assertThat(fetch(get("/emp/api/media/get").param("media_id", id).header("userid", "1")).getContentAsString()).isEqualTo("move me");
	}

	@Test
	void moveRefusesMissingPath() throws Exception {
		// A missing old_path fails the AddGroup validation and returns errcode 400 with the
		// field's message.
		assertThat(move("domove", "{\"new_path\":\"target/x\"}")).contains("\"errcode\":400", "old_path不能为空");
	}

	@Test
	void apiDocsListMediaEndpointsWithoutAvatar() throws Exception {
		// The generated API docs list upload and domove but leave out avatar/create.
		assertThat(mvc.perform(get("/v2/api-docs")).andReturn().getResponse().getContentAsString())
				.contains("/emp/api/media/upload", "/emp/api/media/domove").doesNotContain("avatar/create");
	}

	/**
	 * Posts JSON without a userid header and decodes the body as UTF-8, so Chinese messages
	 * compare correctly.
	 */
	private String move(String path, String json) throws Exception {
		return mvc.perform(post("/emp/api/media/" + path).contentType(MediaType.APPLICATION_JSON).content(json))
				.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}
}
