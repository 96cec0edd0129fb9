/*
 * Shared base for the integration tests. It boots the application under the test profile with
 * MockMvc and starts three helper HTTP servers as child Java processes once per JVM. The servers'
 * printed lines are collected in STUB_OUTPUT, so tests can assert on calls the application made.
 * Before each test the upload path is pointed at target/test-upload. Helpers build PNG content,
 * upload as user 1, read JSON paths, follow one redirect and poll for asynchronous results.
 */
package com.zalmevel.emobile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.jayway.jsonpath.JsonPath;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * 测试基类：启动程序和 stubs/ 中的替身，替身的输出收集在 STUB_OUTPUT 中
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class AbstractTest {

	/**
	 * Daemon reader threads append to this list while tests iterate it, and the copy-on-write list
	 * lets both happen without ConcurrentModificationException. It is never cleared, so tests
	 * match lines by distinctive content, not by position.
	 */
	protected static final List<String> STUB_OUTPUT = new CopyOnWriteArrayList<>();

	private static boolean stubsStarted;

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	@BeforeAll
	static synchronized void startStubs() throws Exception {
		if (stubsStarted) {
			return;
		}
		stubsStarted = true;
		// Each entry is a single-file source program and its port. The running JVM's own java
		// command launches it, with a path relative to the working directory and the port as the
		// first argument.
		String[][] stubs = {{"WxCpApiStub", "19081"}, {"EcServerStub", "19082"}, {"InvoiceStub", "19083"}};
		for (String[] stub : stubs) {
			Process process = new ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/" + stub[0] + ".java", stub[1])
					.redirectErrorStream(true).start();
			// Nothing else stops the child processes, so a shutdown hook kills each one when the
			// test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			// Blocks until the server prints its first line, which must mention listening, so no
			// test runs before the port is open.
			assertThat(reader.readLine()).contains("listening");
			// The remaining output is drained on a daemon thread. This keeps the child from
			// stalling on a full pipe and does not keep the JVM alive.
			Thread thread = new Thread(() -> reader.lines().forEach(STUB_OUTPUT::add));
			thread.setDaemon(true);
			thread.start();
		}
	}

	@BeforeEach
	void useTestUploadPath() {
		// Changes every row of sys_base_setting before each test. The upload and move tests expect
		// stored paths to begin with target/test-upload.
		jdbcTemplate.update("update sys_base_setting set upload_path = 'target/test-upload'");
	}

	/** 等待条件成立，最多十秒 */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 100 ms intervals, then asserts once more, so a condition still
		// false after about ten seconds fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertThat(condition.getAsBoolean()).isTrue();
	}

	protected static byte[] png(Color color) throws Exception {
		// A single-colour 300x200 image. Tests read its colours back and expect a 200-pixel-wide
		// thumbnail from it.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 300, 200);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** 以用户 1 上传，params 为参数名和值交替，返回应答 JSON */
	protected String upload(String name, byte[] content, String... params) throws Exception {
		MockMultipartHttpServletRequestBuilder request = multipart("/emp/api/media/upload");
		request.file(new MockMultipartFile("media", name, null, content)).header("userid", "1");
		// params must have an even length, or params[i + 1] throws. For example,
		// "type","image","thumbnail","1" adds two parameters.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	protected static <T> T read(String json, String path) {
		return JsonPath.read(json, path);
	}

	/** 执行请求，重定向时跟随一次 */
	protected MockHttpServletResponse fetch(RequestBuilder request) throws Exception {
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
		// Only one redirect is followed, and the second request carries none of the first
		// request's headers. A redirect answered with another 302 is returned as it is.
		return response.getStatus() == 302 ? mvc.perform(get(response.getRedirectedUrl())).andReturn().getResponse() : response;
	}
}
