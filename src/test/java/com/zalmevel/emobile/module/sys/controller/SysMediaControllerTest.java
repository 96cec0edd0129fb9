package com.zalmevel.emobile.module.sys.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.zalmevel.emobile.AbstractTest;
import com.zalmevel.emobile.core.util.FileUtils;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class SysMediaControllerTest extends AbstractTest {

	@Test
	void uploadGetGetopenGettempPreview() throws Exception {
		byte[] image = png(Color.RED);
		String uploaded = upload("a.png", image, "type", "image", "thumbnail", "1");
		String imageId = read(uploaded, "$.media_id");
		assertThat(imageId).hasSize(32);
		MockHttpServletResponse response = mvc.perform(get("/emp/api/media/get").param("media_id", imageId).header("userid", "1")).andReturn().getResponse();
		assertThat(response.getRedirectedUrl()).startsWith("/client/cdnfile/3" + imageId + "/7upload/");
		assertThat(mvc.perform(get(response.getRedirectedUrl())).andReturn().getResponse().getContentAsByteArray()).isEqualTo(image);
		response = mvc.perform(get(response.getRedirectedUrl()).header("Range", "bytes=1-3")).andReturn().getResponse();
		assertThat(response.getStatus()).isEqualTo(206);
		assertThat(response.getHeader("Content-Range")).isEqualTo("bytes 1-3/" + image.length);
		byte[] thumbnail = fetch(get("/emp/api/media/get").param("media_id", imageId).param("thumbnail", "1").header("userid", "1")).getContentAsByteArray();
		assertThat(ImageIO.read(new ByteArrayInputStream(thumbnail)).getWidth()).isEqualTo(200);
		assertThat(read(uploaded, "$.media_preview_id").toString()).hasSize(32);
		assertThat(fetch(get("/emp/api/media/getopen").param("media_id", imageId)).getStatus()).isEqualTo(204);

		String docId = read(upload("a.txt", "doc".getBytes(), "type", "file", "open", "1"), "$.media_id");
		response = fetch(get("/emp/api/media/getopen").param("media_id", docId));
		assertThat(response.getContentAsString()).isEqualTo("doc");
		assertThat(response.getHeader("Content-Disposition")).contains("a.txt");

		String url = read(mvc.perform(get("/emp/api/media/preview").param("media_id", docId).header("userid", "1")).andReturn().getResponse().getContentAsString(), "$.url");
		assertThat(fetch(get(url)).getContentAsString()).isEqualTo("doc");
		assertThat(fetch(get(url)).getContentAsString()).isEqualTo("doc");

		Path temp = Paths.get(FileUtils.getTempFileDir(), "t1.txt");
		Files.createDirectories(temp.getParent());
		Files.write(temp, "temp".getBytes());
		assertThat(fetch(get("/emp/api/media/gettemp").param("filePath", "t1.txt")).getContentAsString()).isEqualTo("temp");
		assertThat(temp).doesNotExist();
	}

	@Test
	void uploadChecksAndUnknownId() throws Exception {
		assertThat(upload("e.txt", new byte[0], "type", "file")).contains("是空文件");
		assertThat(upload("a.txt", "x".getBytes(), "type", "doc")).contains("\"errcode\":134");
		assertThat(upload("a.txt", "MZ\u0090\u0000".getBytes(StandardCharsets.ISO_8859_1), "type", "file")).contains("\"errcode\":134");
		assertThat(upload("a.JSP", "x".getBytes(), "type", "file")).contains("\"errcode\":136");
		assertThat(upload("a.png", "not an image".getBytes(), "type", "image", "open", "1")).contains("\"errcode\":136");
		jdbcTemplate.update("update sys_msg_setting set file_size_limit = 0");
		jdbcTemplate.update("merge into sys_base_user values ('u2', 'u2', null)");
		jdbcTemplate.update("merge into sys_msg_user_limit values ('u2', '1', -1)");
		try {
			assertThat(upload("a.txt", "x".getBytes(), "type", "file", "from", "chat")).contains("\"errcode\":137");
			String limitless = mvc.perform(multipart("/emp/api/media/upload").file("media", "x".getBytes()).param("type", "file").param("from", "chat").header("userid", "u2"))
					.andReturn().getResponse().getContentAsString();
			assertThat(limitless).contains("\"errcode\":0");
		} finally {
			jdbcTemplate.update("update sys_msg_setting set file_size_limit = null");
		}
		assertThat(fetch(get("/emp/api/media/get").param("media_id", "nosuchid").header("userid", "1")).getContentAsString()).contains("文件不存在");
		assertThat(fetch(get("/emp/api/media/get").param("media_id", "nosuchid")).getStatus()).isEqualTo(500);
		// 只跳转到本站的 Url
		assertThat(mvc.perform(get("/emp/api/media/get").param("media_id", "http://localhost/a.png")).andReturn().getResponse().getRedirectedUrl()).isEqualTo("http://localhost/a.png");
		assertThat(fetch(get("/emp/api/media/get").param("media_id", "http://other.example/a.png").header("userid", "1")).getContentAsString()).contains("文件不存在");
	}
}
