/*
 * Serves files addressed by an encoded path under /client/cdnfile/. It answers only when the file
 * exists on disk and matches the primary or backup path of a sys_base_file row. The path is
 * URL-decoded, and its first character picks the form. An optional 32-character id is cut out, and
 * the 7upload prefix is replaced by the upload path. The file is then sent whole or as a byte
 * range through FileUtils.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysBaseFileDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriUtils;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 素材下载重定向到的文件地址
 */
@ApiIgnore
@RestController
public class SysCdnFileController extends AbstractController {

	@Autowired
	private SysBaseFileDao sysBaseFileDao;

	/**
	 * 路径格式同素材下载：3+32位文件id+/+路径，1+反斜杠转换后的路径，2+路径；路径中 7upload 代表上传路径。
	 * 只输出 sys_base_file 中记录的文件
	 */
	@GetMapping("/client/cdnfile/**")
	public void cdnfile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = UriUtils.decode(StringUtils.substringAfter(request.getRequestURI(), "/client/cdnfile/"), StandardCharsets.UTF_8);
		String form = StringUtils.left(path, 1);
		// Form 3 needs more than 34 characters: the 3, the id at positions 1-32, a separator at 33
		// and a path after it. Shorter form-3 paths fall back to lookup by path.
		String id = "3".equals(form) && path.length() > 34 ? path.substring(1, 33) : null;
		// Without an id only the form character is removed; with one, the first 34 characters are.
		// An empty path stays empty and is rejected below.
		path = path.isEmpty() ? path : path.substring(id == null ? 1 : 34);
		if (path.startsWith("7upload")) {
			// "7upload/d/x.png" becomes the upload path followed by "/d/x.png".
			path = SysCacheUtils.getBaseSetting().getUploadPath() + path.substring(7);
		} else if ("1".equals(form)) {
			//盘符后的冒号
			path = path.replaceFirst("^([A-Za-z])/", "$1:/");
		}
		File file = new File(path);
		// last("limit 1") keeps selectOne from throwing when several rows share the path.
		SysBaseFileEntity baseFile = id != null ? sysBaseFileDao.selectById(id) : sysBaseFileDao.selectOne(new QueryWrapper<SysBaseFileEntity>()
				.eq("path", file.getPath()).or().eq("backup_path", file.getPath()).last("limit 1"));
		// Comparing the row's paths with the file keeps a form-3 id from serving a path that does
		// not belong to that row.
		if (path.isEmpty() || baseFile == null || !file.exists() || !(file.getPath().equals(baseFile.getPath()) || file.getPath().equals(baseFile.getBackupPath()))) {
			doJsonResponse(request, response, 404, R.error("文件不存在"));
		} else if (StringUtils.isBlank(request.getHeader("Range"))) {
			FileUtils.normalRender(request, response, file, baseFile);
		} else {
			FileUtils.rangeRender(request, response, file, baseFile);
		}
	}
}
