/*
 * Calls the document server whose base address is the emobile.ec.url property. Each public method
 * passes its arguments as URL query parameters and, where there is content, sends the file bytes
 * as the POST body. call builds the URL, and HttpUtils.postForR turns the JSON reply into an R.
 * Local files are read fully into memory from their stored path.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.env.Environment;
import org.springframework.web.multipart.MultipartFile;

/**
 * 泛微（EC）文档服务器接口，地址为设置 emobile.ec.url
 */
public class EcologyUtils {

	/** 上传文件到泛微文库，应答带泛微的 media_id */
	public static R uploadFile(SysBaseUserEntity user, MultipartFile file, String ecid, boolean isOpen, String from, String touserids, String togroupids) throws Exception {
		return call("/api/file/upload", file.getBytes(), "userid", userId(user), "name", file.getOriginalFilename(), "ecid", ecid,
				"open", String.valueOf(isOpen), "from", from, "touserids", touserids, "togroupids", togroupids);
	}

	/** 共享泛微文库中的文件 */
	public static R shareFile(SysBaseUserEntity user, List<String> mediaIds, String groupid, String touserids, String togroupids, String ecid) throws Exception {
		// An empty array is passed instead of null so that HttpUtils still sends a POST; ids are
		// joined with commas, so ["a","b"] gives ids=a,b.
		return call("/api/file/share", new byte[0], "userid", userId(user), "ids", String.join(",", mediaIds), "groupid", groupid,
				"touserids", touserids, "togroupids", togroupids, "ecid", ecid);
	}

	/** 由本服务器存储的文件为用户创建泛微文档 */
	public static R createDoc(String userId, SysBaseFileEntity baseFile, String ecid, boolean isOpen, String from, String touserids, String togroupids) throws Exception {
		// Only baseFile.getPath() is read, never the backup path; if that file is missing,
		// Files.readAllBytes throws NoSuchFileException.
		return call("/api/doc/create", Files.readAllBytes(Paths.get(baseFile.getPath())), "userid", userId, "name", baseFile.getName(), "ecid", ecid,
				"open", String.valueOf(isOpen), "from", from, "touserids", touserids, "togroupids", togroupids);
	}

	/** 把本服务器存储的文件存到用户的云盘 */
	public static R saveToCloudDisk(SysBaseUserEntity user, String tenantId, SysBaseFileEntity baseFile) throws Exception {
		return call("/api/disk/save", Files.readAllBytes(Paths.get(baseFile.getPath())), "userid", userId(user), "tenantid", tenantId, "name", baseFile.getName());
	}

	/**
	 * A null user ends up as an empty userid parameter, because call turns null values into "".
	 */
	private static String userId(SysBaseUserEntity user) {
		return user == null ? null : user.getId();
	}

	/** params 为参数名和值交替 */
	private static R call(String path, byte[] body, String... params) throws Exception {
		StringBuilder url = new StringBuilder(SpringApplicationContext.getBean(Environment.class).getProperty("emobile.ec.url")).append(path).append('?');
		for (int i = 0; i < params.length; i += 2) {
			// Names and values must come in pairs, and an odd count throws
			// ArrayIndexOutOfBoundsException. Values are URL-encoded as UTF-8 with null becoming
			// "", and a trailing & remains, for example userid=u1&name=a+b.txt&.
			url.append(params[i]).append('=').append(URLEncoder.encode(StringUtils.defaultString(params[i + 1]), StandardCharsets.UTF_8)).append('&');
		}
		return HttpUtils.postForR(url.toString(), body);
	}
}
