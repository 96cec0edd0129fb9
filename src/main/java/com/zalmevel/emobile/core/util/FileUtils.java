/*
 * Streams stored content over HTTP, with optional support for a single byte range, and issues
 * random temporary ids that map to file ids. Every render variant passes the whole content in
 * memory to render. The temporary-id map is shared by the whole process.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 文件输出和临时文件
 */
public class FileUtils {

	/**
	 * Matches only one range, so a header such as "bytes=0-99,200-299" does not match.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/** 临时id -> 文件id */
	private static final Map<String, String> TEMP_FILE_IDS = new ConcurrentHashMap<>();

	/** 为文件生成临时id */
	public static String createTempFileId(String fileId) {
		// A UUID with its dashes removed gives a 32-character hex id.
		String tempId = UUID.randomUUID().toString().replace("-", "");
		TEMP_FILE_IDS.put(tempId, fileId);
		return tempId;
	}

	public static String getFileIdByTemp(String tempId) {
		return TEMP_FILE_IDS.get(tempId);
	}

	public static String getTempFileDir() {
		return SysCacheUtils.getBaseSetting().getUploadPath() + File.separator + "temp";
	}

	public static void normalRender(HttpServletRequest request, HttpServletResponse response, File file, SysBaseFileEntity baseFile) throws IOException {
		render(response, null, Files.readAllBytes(file.toPath()), baseFile);
	}

	public static void rangeRender(HttpServletRequest request, HttpServletResponse response, File file, SysBaseFileEntity baseFile) throws IOException {
		render(response, request.getHeader("Range"), Files.readAllBytes(file.toPath()), baseFile);
	}

	public static void normalRender(HttpServletRequest request, HttpServletResponse response, byte[] ossContent, Long size, SysBaseFileEntity baseFile) throws IOException {
		render(response, null, ossContent, baseFile);
	}

	public static void rangeRender(HttpServletRequest request, HttpServletResponse response, byte[] ossContent, Long size, SysBaseFileEntity baseFile) throws IOException {
		render(response, request.getHeader("Range"), ossContent, baseFile);
	}

	/** 输出文件内容，range 不为空时只输出其范围（206） */
	private static void render(HttpServletResponse response, String range, byte[] content, SysBaseFileEntity baseFile) throws IOException {
		// By default the whole content is sent, so 1000 bytes give the range 0-999.
		long start = 0;
		long end = content.length - 1;
		if (range != null) {
			Matcher matcher = RANGE.matcher(range);
			// "bytes=100-" gives 100-999 on 1000 bytes, and "bytes=100-5000" has its end clamped
			// to 999.
			if (matcher.matches() && !matcher.group(1).isEmpty()) {
				start = Long.parseLong(matcher.group(1));
				end = matcher.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(matcher.group(2)));
			} else if (matcher.matches() && !matcher.group(2).isEmpty()) {
				// Suffix form: "bytes=-300" serves the last 300 bytes, 700-999, and a suffix
				// longer than the content starts at 0.
				start = Math.max(0, content.length - Long.parseLong(matcher.group(2)));
			} else {
				// Any other header, including one that does not parse or "bytes=-", puts start
				// past the end so the check below answers 416.
				start = content.length;
			}
			// This also catches a start beyond the content, for example "bytes=2000-" on 1000
			// bytes.
			if (start > end) {
				response.setStatus(416);
				response.setHeader("Content-Range", "bytes */" + content.length);
				return;
			}
			response.setStatus(206);
			response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
		}
		response.setContentType(StringUtils.defaultIfBlank(baseFile.getContentType(), "application/octet-stream"));
		// Uses the filename* form, percent-encoded UTF-8, with URLEncoder's + replaced by %20 so
		// that spaces in names are kept.
		response.setHeader("Content-Disposition", "inline;filename*=UTF-8''" + URLEncoder.encode(StringUtils.defaultString(baseFile.getName()), StandardCharsets.UTF_8).replace("+", "%20"));
		response.setHeader("Accept-Ranges", "bytes");
		response.setContentLengthLong(end - start + 1);
		response.getOutputStream().write(content, (int) start, (int) (end - start + 1));
	}
}
