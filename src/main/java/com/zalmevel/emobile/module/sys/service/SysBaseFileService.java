/*
 * Stores uploaded and generated files under a dated folder of the upload path and records each one
 * in sys_base_file. Thumbnails and group avatars are built as PNGs and saved through the same
 * store step. File lookups go through getFile, which checks login and existence and is used by
 * preview, editing, invoice checking and cloud-disk saving. Shares are recorded in sys_file_share.
 * Files can be moved between directories, with their stored paths rewritten.
 */
package com.zalmevel.emobile.module.sys.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.HttpUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysBaseFileDao;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 素材文件service
 */
@Service
public class SysBaseFileService {

	/** 缩略图最长边 */
	private static final int PREVIEW_SIZE = 200;

	/** 群头像每格大小 */
	private static final int AVATAR_TILE = 100;

	@Autowired
	private SysBaseFileDao sysBaseFileDao;

	@Autowired
	private SysBaseUserDao sysBaseUserDao;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Empty when the property is absent.
	 */
	@Value("${emobile.invoice.url:}")
	private String invoiceUrl;

	/**
	 * Empty when the property is absent, in which case editFile answers with an error instead of a
	 * URL.
	 */
	@Value("${emobile.editor.url:}")
	private String editorUrl;

	/**
	 * 保存上传的素材到上传路径；name、contentType 为空时取上传文件的
	 */
	public SysBaseFileEntity saveFile(MultipartFile file, String name, boolean isOpen, MediaType type, String contentType, int fileFrom) throws IOException {
		// defaultIfBlank treats "" and whitespace as missing, so a name of " " becomes the
		// upload's original file name.
		return store(file.getBytes(), StringUtils.defaultIfBlank(name, file.getOriginalFilename()),
				StringUtils.defaultIfBlank(contentType, file.getContentType()), isOpen, type, fileFrom);
	}

	/**
	 * Writes content to uploadPath/yyyyMMdd/<id>, where a dashless UUID serves as both file name
	 * and primary key, then inserts the row. Because the file is written first, a failed insert
	 * leaves the written file on disk.
	 */
	private SysBaseFileEntity store(byte[] content, String name, String contentType, boolean isOpen, MediaType type, int fileFrom) throws IOException {
		SysBaseFileEntity baseFile = new SysBaseFileEntity();
		baseFile.setId(UUID.randomUUID().toString().replace("-", ""));
		// The upload path is read from sys_base_setting on each call, and the day folder comes
		// from the current date.
		File dest = new File(SysCacheUtils.getBaseSetting().getUploadPath() + File.separator + new SimpleDateFormat("yyyyMMdd").format(new Date()), baseFile.getId());
		// Creates the day folder on first use; the result is not checked because mkdirs also
		// returns false for a folder that already exists.
		dest.getParentFile().mkdirs();
		Files.write(dest.toPath(), content);
		baseFile.setName(name);
		baseFile.setContentType(contentType);
		baseFile.setSize((long) content.length);
		baseFile.setPath(dest.getPath());
		baseFile.setCreateTime(new Date());
		baseFile.setMediaType(type.name());
		baseFile.setOpen(isOpen ? 1 : 0);
		baseFile.setFileFrom(fileFrom);
		sysBaseFileDao.insert(baseFile);
		return baseFile;
	}

	/**
	 * 为图片生成缩略图，非图片或图片无法解析时返回 null
	 */
	public SysBaseFileEntity createPreview(SysBaseFileEntity baseFile, boolean isOpen, MediaType type) throws IOException {
		// ImageIO.read returns null for formats it cannot decode, which ends in the same null
		// return as a non-image.
		BufferedImage image = type == MediaType.image ? ImageIO.read(new File(baseFile.getPath())) : null;
		if (image == null) {
			return null;
		}
		// Fits the longer side to 200 and never enlarges: 800x400 gives scale 0.25 and 200x100,
		// while 120x80 keeps scale 1.0.
		double scale = Math.min(1, (double) PREVIEW_SIZE / Math.max(image.getWidth(), image.getHeight()));
		// Math.max(1, ...) stops a thin image such as 2000x5 from getting height 0, which
		// BufferedImage rejects.
		BufferedImage thumbnail = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = thumbnail.createGraphics();
		graphics.drawImage(image, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
		graphics.dispose();
		// The base name is kept, so "photo.jpg" gives "photo_thumbnail.png", and a name without a
		// dot is used whole. The thumbnail takes the original's fileFrom.
		SysBaseFileEntity previewFile = store(toPng(thumbnail), StringUtils.substringBeforeLast(baseFile.getName(), ".") + "_thumbnail.png",
				"image/png", isOpen, type, baseFile.getFileFrom());
		baseFile.setPreviewId(previewFile.getId());
		// Links the original to its thumbnail so getFile can return the thumbnail when one is
		// requested.
		sysBaseFileDao.updateById(baseFile);
		return previewFile;
	}

	private byte[] toPng(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** 临时id对应的文件 */
	public SysBaseFileEntity gettemp(HttpServletRequest request, SysBaseUserEntity user, String fileId) {
		// Returns null when no row has this id.
		return sysBaseFileDao.selectById(fileId);
	}

	/**
	 * 获取素材：非开放接口需登录；checkExist 时文件不存在抛出 4040；thumbnail 不为空时返回缩略图（没有缩略图时返回自身）
	 */
	public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity user, String mediaId, String thumbnail, boolean isOpen, String groupid, boolean checkExist) {
		// Login is required only when isOpen is false.
		if (user == null && !isOpen) {
			throw new EMException(401, "用户未登录");
		}
		SysBaseFileEntity baseFile = sysBaseFileDao.selectById(mediaId);
		// Without checkExist, a missing file is returned to the caller as null.
		if (baseFile == null && checkExist) {
			throw new EMException(4040, "文件不存在");
		}
		// If previewId points to a row that no longer exists, null is returned instead of the
		// original.
		if (baseFile != null && StringUtils.isNotBlank(thumbnail) && baseFile.getPreviewId() != null) {
			return sysBaseFileDao.selectById(baseFile.getPreviewId());
		}
		return baseFile;
	}

	/**
	 * 生成群头像：最多九个成员的头像排成方格，没有头像的成员为空白格
	 */
	public R createGroupAvatar(String userIds, SysBaseUserEntity user, HttpServletRequest request) throws IOException {
		// StringUtils.split drops empty tokens, so "a,,b" gives two ids, and "" or null gives
		// none.
		String[] ids = StringUtils.split(StringUtils.defaultString(userIds), ',');
		if (ids.length == 0) {
			return R.error("用户id不能为空");
		}
		// Only the first nine ids are used.
		int count = Math.min(ids.length, 9);
		// Grid side is ceil(sqrt(count)): 1 gives 1x1, 2-4 give 2x2 and 5-9 give 3x3, so three
		// members leave one cell in a 2x2 grid.
		int columns = (int) Math.ceil(Math.sqrt(count));
		// Each cell is 100 px, so the image is 100, 200 or 300 px square.
		BufferedImage avatar = new BufferedImage(columns * AVATAR_TILE, columns * AVATAR_TILE, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = avatar.createGraphics();
		graphics.setColor(Color.LIGHT_GRAY);
		// The gray background shows in the 2 px gutters and in unused cells.
		graphics.fillRect(0, 0, avatar.getWidth(), avatar.getHeight());
		graphics.setColor(Color.WHITE);
		for (int i = 0; i < count; i++) {
			SysBaseUserEntity member = sysBaseUserDao.selectById(ids[i]);
			SysBaseFileEntity avatarFile = member == null || member.getAvatar() == null ? null : sysBaseFileDao.selectById(member.getAvatar());
			BufferedImage image = avatarFile == null ? null : ImageIO.read(new File(avatarFile.getPath()));
			// Cells fill row by row: with 3 columns, i=4 sits at x=102, y=102.
			int x = i % columns * AVATAR_TILE + 2;
			int y = i / columns * AVATAR_TILE + 2;
			// The white square is drawn first and stays visible when the user row, the avatar or a
			// readable image is missing.
			graphics.fillRect(x, y, AVATAR_TILE - 4, AVATAR_TILE - 4);
			if (image != null) {
				graphics.drawImage(image, x, y, AVATAR_TILE - 4, AVATAR_TILE - 4, null);
			}
		}
		graphics.dispose();
		// Saved as a non-open image with source 3; only the new media id is returned.
		SysBaseFileEntity baseFile = store(toPng(avatar), "avatar.png", "image/png", false, MediaType.image, 3);
		return R.ok().put("media_id", baseFile.getId());
	}

	/**
	 * 共享本服务器的素材：为每个文件记录每个目标用户和群组
	 */
	public R shareFile(SysBaseUserEntity user, List<String> mediaIds, String groupid, String touserids, String togroupids) {
		// All ids are checked before any insert, so a single missing id rejects the request before
		// any row is written.
		for (String mediaId : mediaIds) {
			if (sysBaseFileDao.selectById(mediaId) == null) {
				return R.error("文件不存在：" + mediaId);
			}
		}
		String sharer = user == null ? null : user.getId();
		String sql = "insert into sys_file_share(file_id, to_user_id, to_group_id, sharer_id, from_group_id) values (?, ?, ?, ?, ?)";
		for (String mediaId : mediaIds) {
			// One row per file and recipient: 2 files shared with "u1,u2" and group "g1" insert 6
			// rows, with the unused target column left null.
			for (String touserid : StringUtils.split(StringUtils.defaultString(touserids), ',')) {
				jdbcTemplate.update(sql, mediaId, touserid, null, sharer, groupid);
			}
			for (String togroupid : StringUtils.split(StringUtils.defaultString(togroupids), ',')) {
				jdbcTemplate.update(sql, mediaId, null, togroupid, sharer, groupid);
			}
		}
		return R.ok();
	}

	/** 预览：返回文件的临时地址 */
	public R preview(SysBaseUserEntity user, HttpServletRequest request, String mediaId, Integer clientType, String groupid) {
		// Requires login and an existing file, otherwise EMException 401 or 4040 is thrown before
		// a temporary id is created; the URL carries the temporary id rather than the file id.
		return R.ok().put("url", tempUrl(getFile(request, user, mediaId, null, false, groupid, true)));
	}

	private String tempUrl(SysBaseFileEntity baseFile) {
		return "/emp/api/media/gettemp?fileId=" + FileUtils.createTempFileId(baseFile.getId());
	}

	/** 在线编辑：返回在线编辑服务的地址，带文件的临时地址和用户id */
	public R editFile(SysBaseUserEntity user, HttpServletRequest request, String mediaId, Integer clientType, String groupid) {
		if (StringUtils.isBlank(editorUrl)) {
			return R.error("未设置在线编辑服务地址");
		}
		String url = tempUrl(getFile(request, user, mediaId, null, false, groupid, true));
		// user cannot be null here, because getFile has already rejected anonymous callers; the
		// temporary URL is percent-encoded as a single parameter.
		return R.ok().put("url", editorUrl + "?fileurl=" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "&userid=" + user.getId());
	}

	/** 发票识别：按 media_ids 的顺序返回每张发票的字段 */
	public R checkbill(SysBaseUserEntity user, HttpServletRequest request, String mediaIds, Integer clientType, String groupid) throws Exception {
		List<Object> bills = new ArrayList<>();
		// Bills are collected in request order, and the first failing reply is returned as is, so
		// later files are not sent.
		for (String mediaId : mediaIds.split(",")) {
			SysBaseFileEntity baseFile = getFile(request, user, mediaId, null, false, groupid, true);
			// Each file is read whole and posted as the body; "fields" comes through because
			// postForR passes on keys that do not start with "err".
			R bill = HttpUtils.postForR(invoiceUrl, Files.readAllBytes(Paths.get(baseFile.getPath())));
			// Both R.ok and R.error store errcode as an Integer, so comparing with
			// Integer.valueOf(0) is reliable.
			if (!Integer.valueOf(0).equals(bill.get("errcode"))) {
				return bill;
			}
			bills.add(bill.get("fields"));
		}
		return R.ok().put("bills", bills);
	}

	/** 把文件存到当前用户的云盘 */
	public R saveFileToCloudDisk(SysBaseUserEntity user, String tenantId, HttpServletRequest request, String mediaId) throws Exception {
		// Requires login, and a missing file throws 4040 before anything is sent to the document
		// server.
		return EcologyUtils.saveToCloudDisk(user, tenantId, getFile(request, user, mediaId, null, false, null, true));
	}

	/** 文件迁移确认：oldPath 下的文件数和总大小，newPath 是否存在 */
	public R checkmove(String oldPath, String newPath) {
		List<SysBaseFileEntity> files = filesUnder(oldPath);
		// Counts and sizes come from sys_base_file rows, not from the disk; a row with a null size
		// throws NullPointerException when unboxed.
		return R.ok().put("count", files.size()).put("size", files.stream().mapToLong(SysBaseFileEntity::getSize).sum())
				.put("new_path_exists", new File(newPath).exists());
	}

	/** 把 oldPath 下的文件迁移到 newPath，保持其下的目录结构 */
	public R domove(String oldPath, String newPath) throws IOException {
		// The length includes the separator: oldPath "/data/old" gives 10, so "/data/old/d/x"
		// moves to newPath + "/d/x".
		int prefixLength = new File(oldPath).getPath().length() + 1;
		List<SysBaseFileEntity> files = filesUnder(oldPath);
		for (SysBaseFileEntity baseFile : files) {
			File dest = new File(newPath, baseFile.getPath().substring(prefixLength));
			dest.getParentFile().mkdirs();
			// Files.move throws if the target already exists. Each file is moved before its row is
			// updated, so a failure stops the loop with the earlier files already moved and
			// recorded.
			Files.move(Paths.get(baseFile.getPath()), dest.toPath());
			baseFile.setPath(dest.getPath());
			sysBaseFileDao.updateById(baseFile);
		}
		return R.ok().put("count", files.size());
	}

	private List<SysBaseFileEntity> filesUnder(String dir) {
		// Adding the separator keeps "/data/old" from matching "/data/older"; likeRight narrows
		// the rows in SQL and startsWith keeps only exact prefix matches.
		String prefix = new File(dir).getPath() + File.separator;
		return sysBaseFileDao.selectList(new QueryWrapper<SysBaseFileEntity>().likeRight("path", prefix)).stream()
				.filter(baseFile -> baseFile.getPath().startsWith(prefix)).collect(Collectors.toList());
	}
}
