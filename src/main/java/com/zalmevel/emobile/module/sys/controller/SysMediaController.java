/*
 * Exposes the HTTP endpoints for media files: upload, download by id, open download, temporary
 * download, sharing, preview, editing and moving stored files. Uploads are checked for type,
 * content, extension and size, then either sent to the EC document store through EcologyUtils or
 * saved locally through SysBaseFileService. Downloads resolve a file record and then, in order,
 * stream in-memory content, redirect to an OSS URL, redirect to a CDN path, or stream the local or
 * backup file. Shared settings come from SysCacheUtils and BaseSettingUtils, so the same request
 * can branch differently when those settings change.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.media.MediaFile;
import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.scheduling.CreateECDocTask;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.SysMsgSettingService;
import com.zalmevel.emobile.module.sys.util.MineType;
import com.zalmevel.emobile.module.sys.util.SysSecurityUtils;
import com.zalmevel.emobile.module.sys.vo.SysMediaMoveVo;
import com.zalmevel.emobile.module.sys.vo.SysMediaShareVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/emp/api/media")
@Api(tags = "/emp/api/media", description = "素材操作api")
public class SysMediaController extends AbstractController {

	/**
	 * 1024 * 1024 = 1048576 bytes, evaluated as int and widened to long, so multiplying it by an
	 * int limit is done in long arithmetic.
	 */
	private static final long MB = 1024 * 1024;
	
	@Autowired
	private SysBaseFileService sysBaseFileService;

	@Autowired
	private SysMsgSettingService msgSettingService;

	@PostMapping("/upload")
	@ApiOperation(value = "上传素材接口", notes = "上传素材接口")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "media", required = true, value = "素材文件", dataType = "__file", paramType = "form"),
			@ApiImplicitParam(name = "type", required = true, value = "素材类型：图片-image、语音-voice、视频-video、文件-file", allowableValues = "image,voice,video,file", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "thumbnail", value = "生成缩略图，参数不为空则后台会生成缩略图", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "open", value = "素材是否为开放素材，参数不为空则表示不经过认证也可访问该素材", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "from", value = "素材来源类型，聊天中的图片或文件需设置为chat，群头像需设置为group,人脸图片采集设置的为face,日志记录文件为log,可信域名文件为domain", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "targetid", value = "会话对象id，兼容以前服务，新服务不需改参数", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "resourceids", value = "需要共享的所有成员id逗号分隔,兼容以前服务，新服务人员传递到touserids", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "touserids", value = "需要共享的所有用户id逗号分隔", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "toec", value = "文件是否存储到ec服务器", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "togroupids", value = "需要共享的所有群组id逗号分隔", dataType = "string", paramType = "query")})
	public R upload(HttpServletRequest request, HttpServletResponse response, @RequestParam("media") MultipartFile file, @RequestParam String type, String thumbnail, String open, String from, String targetid, String resourceids, String touserids, String toec, String togroupids) throws Exception{
		// Legacy resourceids are appended to touserids with a comma, so a blank touserids and
		// resourceids "a,b" give ",a,b".
		touserids = StringUtils.defaultIfBlank(touserids,"");
		if(StringUtils.isNotBlank(resourceids)){
			touserids = touserids + ","+ resourceids;
		}
		if(file == null){
			return ErrcodeUtil.getR(200);			
		}
		// A zero-byte upload is refused by name before any content inspection.
		if(file.getSize() <=0){
			return R.error(file.getOriginalFilename()+"是空文件，不允许上传");
		}
		MineType mineType = new MineType();
		// Both the declared type and the actual content bytes must pass; either failure returns
		// the same error code.
		if(!MediaFile.isAllowMediaType(type) || !mineType.checkFileType(file.getInputStream())){
			//不允许上传类型
			return ErrcodeUtil.getR(134);	
		}
		// The extension check runs after the content check, so a file must satisfy both the byte
		// signature and the name rule.
		if(!SysSecurityUtils.isUploadAllowedFileExtension(file.getOriginalFilename())){
			//文件合法性检查错误
			return ErrcodeUtil.getR(136);			
		}
		// These four source values are treated alike: all are size-limited, all count as chat
		// files and all map to fileFrom 1.
		boolean fromChat = "chat".equals(from) || "image".equals(from) || "file".equals(from) || "prtsc".equals(from);
		// Only chat-family uploads are size-checked; face, group, log, domain and untagged uploads
		// skip this limit.
		if(fromChat && !isAllChatFileLength(file.getSize(), getBaseUser())){
			//不允许上传此大小的文件
			return ErrcodeUtil.getR(137);						
		}
		boolean isOpen = false;
		// Only the exact strings "true" or "1" make the file open; any other non-blank value
		// leaves it closed.
		if("true".equals(open) || "1".equals(open)){
			isOpen = true;
		}
		//图片合法性检查
		if("image".equals(type) && isOpen && !mineType.checkImageType(file.getInputStream())){
			//图片合法性检查错误：该文件中包含有损坏的图片
			return ErrcodeUtil.getR(136);
		}
		// External storage is considered only for chat-family or group uploads, or when toec is
		// "1".
		if(fromChat || "group".equals(from)||"1".equals(toec)){
			SysMsgSettingEntity msgSettingEntity=  SysCacheUtils.getMsgSetting();
			// Any one of these conditions sends the file to the EC store and returns early, so no
			// local record, async copy or thumbnail is produced on that path.
			if("1".equals(toec) || msgSettingEntity.getFileSaveType() == 2  || "2".equals(BaseSettingUtils.getCreateECDocStatus()) || "3".equals(BaseSettingUtils.getCreateECDocStatus())){
				//存储在泛微文库，调用泛微接口
				R r = EcologyUtils.uploadFile(getBaseUser(), file, BaseSettingUtils.getCreateECDocEcid(), isOpen,from, touserids,togroupids);
				return r.put("type", type);
			}
		}
		SysBaseFileEntity baseFile = null;
		// fileFrom records the source: 1 chat family, 2 face, 3 group, 5 log, 6 domain, and 0 when
		// from is blank or unrecognised.
		int fileFrom = 0;
		if(fromChat){
			fileFrom = 1;			
		}
		else if("face".equals(from)){
			fileFrom = 2;
		}
		else if("group".equals(from)){
			fileFrom = 3;
		}
		else if("log".equals(from)){
			fileFrom = 5;
		}
		else if("domain".equals(from)){
			fileFrom = 6;
		}
		//存储到emp服务器
		baseFile = sysBaseFileService.saveFile(file, null,
				isOpen, MediaType.parse(type), null,fileFrom);

		// Only "file" and "chat" sources, not "image" or "prtsc", are copied to the document
		// store, and only after the local save so the task has a saved record to read; the
		// response does not wait for it.
		if(("file".equals(from) || "chat".equals(from))&&"1".equals(BaseSettingUtils.getCreateECDocStatus())){
			//异步需要存储到文库内
			TaskThreadPool.execute(new CreateECDocTask(getBaseUser().getId(),baseFile, BaseSettingUtils.getCreateECDocEcid(), isOpen,from, touserids,togroupids));
		}
		// created_at is the record's creation time in epoch milliseconds, sent as a string.
		R r = R.ok().put("type", type).put("media_id", baseFile.getId()).put("created_at", String.valueOf(baseFile.getCreateTime().getTime()));
		//是否需要生成预览图
		if(StringUtils.isNotBlank(thumbnail)){
			// Any non-blank thumbnail value asks for a preview; media_preview_id is added only
			// when a preview record comes back.
			SysBaseFileEntity previewFile = sysBaseFileService.createPreview(baseFile, isOpen, MediaType.parse(type));
			if(previewFile != null){
				r.put("media_preview_id", previewFile.getId());
			}
		}
		return r;
	}
	/**
	 * Returns true when size is within the allowed upload size in MB. A limit of -1 means
	 * unlimited, and an exact match passes because the test is >=.
	 */
	private boolean isAllChatFileLength(long size,SysBaseUserEntity baseUser) throws Exception{
		// Default of 10 MB used when there is no message setting or it has no limit; 10 * MB =
		// 10485760 bytes.
		int fileSizeLimit = 10;
		SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
		if(msgSetting!=null && msgSetting.getFileSizeLimit()!=null){
			fileSizeLimit = msgSetting.getFileSizeLimit();
		}
		// Any user other than id "1" gets a per-user limit from the service, seeded with the
		// global limit; a null user or user "1" uses the global limit directly.
		if(baseUser!=null&&!"1".equals(baseUser.getId())){
			int limit = msgSettingService.getFileuploadLimitForClient(baseUser.getId(),"1",fileSizeLimit);
			if(limit == -1){
				return  true;
			}
			// For example, a limit of 20 gives 20971520 bytes, so a 20971521-byte file is
			// rejected.
			long targetLen = limit * MB;
			if(targetLen >= size){
 				return true;
			}else{
 
				return false;
			}
		}else{
			if(fileSizeLimit==-1){
				return true;
			}else{
				long targetLen = fileSizeLimit*MB;
				if(targetLen >= size){
					return true;
				}else{
					return false;
				}
			}
		}
 
	}
	@GetMapping("/get")
	@ApiOperation(value = "获取素材接口", notes = "获取素材接口")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "thumbnail", value = "参数不为空则后台返回缩略图，如果请求的素材文件已经是缩略图，则返回自身", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "groupid", value = "文件所属的群组id", dataType = "string", paramType = "query")})
	public void get(HttpServletRequest request, HttpServletResponse response, @RequestParam(name = "media_id") String mediaId, String thumbnail, String groupid) throws Exception{
		// Authenticated download: isOpen is false, so files are served whether or not they are
		// marked open.
		download(request, response, mediaId, thumbnail, false, groupid);
	}
	@GetMapping("/getopen")
	@ApiOperation(value = "获取开放素材接口", notes = "获取开放素材接口")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "thumbnail", value = "参数不为空则后台返回缩略图，如果请求的素材文件已经是缩略图，则返回自身", dataType = "string", paramType = "query")})
	public void getopen(HttpServletRequest request, HttpServletResponse response, @RequestParam(name = "media_id") String mediaId, String thumbnail) throws Exception{
		// Open download: isOpen true means download only serves files whose open flag is 1, and no
		// group context is passed.
		download(request, response, mediaId, thumbnail, true, "");
	}	
	@GetMapping("/gettemp")
	@ApiOperation(value = "获取临时素材接口", notes = "获取临时素材接口")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "filePath", required = false, value = "临时素材文件路径", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "fileId", required = false, value = "临时素材文件ID", dataType = "string", paramType = "query")})
	public void gettemp(HttpServletRequest request, HttpServletResponse response, String filePath, String fileId) throws Exception{
		// filePath may contain only letters, digits, dots and hyphens, so it cannot hold a path
		// separator and always names a single entry directly under the temp directory.
		if(StringUtils.isNotBlank(filePath)){
			if(!filePath.matches("[A-Za-z0-9\\.\\-]+")){
				throw new HttpMessageConversionException("filePath参数格式不正确");
			}
		}
		if(StringUtils.isNotBlank(fileId)){
			// fileId must be alphanumeric; the empty string also matches, but a blank fileId never
			// reaches the lookup.
			if(!fileId.matches("[A-Za-z0-9]*")){
				throw new HttpMessageConversionException("fileId参数格式不正确");
			}
		}
		File file = null;
		SysBaseFileEntity baseFile = null;
		// A non-blank fileId takes precedence; filePath is used only when fileId is blank.
		if(StringUtils.isNotBlank(fileId)){
			//由临时id获取真实的fileid
			fileId = FileUtils.getFileIdByTemp(fileId);
			if(StringUtils.isNotBlank(fileId)){
				baseFile = sysBaseFileService.gettemp(request, getBaseUser(), fileId);
				if(baseFile != null){
					if(baseFile.getOssContent() != null){
						// A Range header selects partial rendering; otherwise the whole content is
						// sent. The same switch is used for every render below.
						if(StringUtils.isBlank(request.getHeader("Range"))){
							FileUtils.normalRender(request, response, baseFile.getOssContent(), baseFile.getSize(),baseFile);
						}else{
							FileUtils.rangeRender(request, response, baseFile.getOssContent(), baseFile.getSize(),baseFile);
						}
						return ;
					}else{			
						file = new File(baseFile.getPath());
					}
				}
			}
		}else{
			file = new File(FileUtils.getTempFileDir()+File.separatorChar+filePath);
		}
		if(file != null && file.exists()){
			try {
				// Files reached by filePath have no record, so a minimal one is built with the
				// name and a probed content type.
				if(baseFile == null){
					String contentType = null;
					Path path =Paths.get(file.getAbsolutePath());
					try {
						// A probing failure is ignored and treated like an unknown type.
						contentType = Files.probeContentType(path);
					} catch (IOException e1) {
 
					}
					if(StringUtils.isBlank(contentType)){
						// Falls back to a generic binary type when the platform cannot identify
						// the file.
						contentType = "application/octet-stream";
					}
					baseFile = new SysBaseFileEntity();
					baseFile.setName(file.getName());
					baseFile.setContentType(contentType);
				}
				
				if(StringUtils.isBlank(request.getHeader("Range"))){
					FileUtils.normalRender(request, response, file,baseFile);
				}else{
					FileUtils.rangeRender(request, response, file,baseFile);
				}
				//渲染之后删除该文件
				if(file != null && file.exists() && StringUtils.isBlank(fileId)){
					file.delete();
				}
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
				throw e;
			}			
		}else{
			// fileId here is the mapped value, not the one sent by the client.
			logger.error("下载临时素材失败({}{}/media/gettemp，{})文件不存在","/emp","/api",StringUtils.isNotBlank(fileId)?"fileId="+fileId:"filePath="+filePath);
			doJsonResponse(request, response, 404, R.error("文件不存在"));
		}
	}	
	
	/**
	 * Resolves mediaId to content and writes it or redirects. Every path returns early on success;
	 * reaching the end means nothing could be served.
	 */
	private void download(HttpServletRequest request, HttpServletResponse response, String mediaId, String thumbnail, boolean isOpen, String groupid) throws Exception{
		if(StringUtils.isNotBlank(mediaId)){
			SysBaseFileEntity baseFile = null;
			try {
				// The reserved id "agentDefault" redirects to the default agent image, under the
				// CDN when one is set; a trailing slash on the CDN URL is trimmed so the path has
				// a single slash.
				if("agentDefault".equalsIgnoreCase(mediaId)){
					String cndurl = BaseSettingUtils.getCDNUrl();
					if(StringUtils.isNotBlank(cndurl)){
						if(cndurl.endsWith("/")){
							cndurl = cndurl.substring(0,cndurl.length()-1);
						}
						response.sendRedirect(cndurl+"/common/images/agent_default.png");
					}else{
						response.sendRedirect("/common/images/agent_default.png");
					}
					return;
				}else if(mediaId.toLowerCase().startsWith("http") && isLocalUrl(request, mediaId)){
					//输入的是本站或CDN的Url则直接跳转
					response.sendRedirect(mediaId);
					return;
				}
				// The lookup receives the current user, group and open flag, so access rules live
				// in the service; it may throw EMException with an error code.
				baseFile = sysBaseFileService.getFile(request, getBaseUser(), mediaId, thumbnail, isOpen, groupid,true);
			} catch (EMException em) {
				// When default-file mode is on, only error codes 50002 and 4040 redirect to the
				// placeholder image; every other code becomes a 500 JSON error.
				if(BaseSettingUtils.openDefaultFileWhenFileUnExist() && (em.getErrcode()==50002 || em.getErrcode() == 4040)){
					response.sendRedirect("/common/images/ecfiledownloadpd.png");	
					return;
				}else{
					doJsonResponse(request, response, 500, R.error(em.getErrmsg()));
					return;
				}
			} catch (Exception e) {
				// Unexpected errors are logged with the media id and answered as a 500 JSON error
				// instead of propagating.
				logger.error(e.getMessage()+" mediaId = "+mediaId,e);
				doJsonResponse(request, response, 500, R.error(e.getMessage()));
				return ;
			}
			logger.debug("2. download File,file :{},mediaId:{}",baseFile,mediaId);
			if(baseFile != null){
				//不是开放的文件时，开放接口不能下载
				if(!isOpen || new Integer(1).equals(baseFile.getOpen())){
					if(baseFile.getOssContent() != null){ 
						//直接输出到页面
						logger.debug("2.1 download File,OssContent is not null ,mediaId:"+mediaId);
						if(StringUtils.isBlank(request.getHeader("Range"))){
							FileUtils.normalRender(request, response, baseFile.getOssContent(), baseFile.getSize(),baseFile);
						}else{
							FileUtils.rangeRender(request, response, baseFile.getOssContent(), baseFile.getSize(),baseFile);
						}
						return ;
					}else if(StringUtils.isNotBlank(baseFile.getOssDownUrl())){
						//引用到OSS内的文件，直接跳转
						response.sendRedirect(baseFile.getOssDownUrl());
						return ;
					}else{ 
						File file = null;
						if(StringUtils.isNotBlank(baseFile.getPath())){
							// A blank stored path leaves file null, which goes straight to the
							// backup check.
							file = new File(baseFile.getPath());
						}
						logger.debug("2.2 download File,OssContent is null ,mediaId:"+mediaId,",Path:"+baseFile.getPath());
						//文件不存在，判断是否需要转移到备份路径
						if(file==null||!file.exists()){
							// The backup path is used only when the backup status is 1 and a
							// backup path is recorded.
							if(new Integer(1).equals(baseFile.getBackupStatus()) && StringUtils.isNotBlank(baseFile.getBackupPath())){
								file = new File(baseFile.getBackupPath());
							}
						}
						if(file != null && file.exists()){
							//增加cdn地址
							if(!RegexUtil.isChinese(file.getPath())){
								String cndurl = BaseSettingUtils.getCDNUrl();
								SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
								// With no CDN configured, the inner or outer site URL that matches
								// the request host is used; if neither matches, the redirect
								// becomes relative to the current host.
								cndurl = StringUtils.defaultIfBlank(cndurl, getRequestDomain(baseSetting, request));
								if(StringUtils.isNotBlank(cndurl)){
									if(cndurl.endsWith("/")){
										cndurl = cndurl.substring(0,cndurl.length()-1);
									}
								}
								//重定位到CDN
								String path = file.getPath();
								if(path.startsWith(baseSetting.getUploadPath())){
									// String.replace swaps every occurrence of the upload root,
									// not only the prefix, with the marker "7upload".
									path = path.replace(baseSetting.getUploadPath(), "7upload");
								}
								//32位的文件id，路径前带上文件id
								if(StringUtils.isNotBlank(baseFile.getId()) && baseFile.getId().length() == 32){
									path = path.replace(":\\", "/").replace(":", "/").replaceAll("\\\\", "/");
									path = "3"+baseFile.getId()+"/"+path;
								}else if( path.contains("\\")){
									//反斜杠路径转为正斜杠
									path = path.replace(":\\", "/").replace(":", "/").replaceAll("\\\\", "/");
									path = "1"+path;
								}else{
									path = "2"+path;
								}
								response.sendRedirect(cndurl +"/client/cdnfile/"+ path);
								return ;
							}
							if(StringUtils.isBlank(request.getHeader("Range"))){
								FileUtils.normalRender(request, response, file, baseFile);
							}else{
								FileUtils.rangeRender(request, response, file,baseFile);
							}
							return ;
						}
					}
				}
			}
		}
		// Reached for a blank mediaId, a null record, a closed file on the open endpoint, or a
		// record with no existing file.
		logger.debug("mediaId="+mediaId+" 文件id对应文件不存在");
		if(BaseSettingUtils.openDefaultFileWhenFileUnExist()){
			response.sendRedirect("/common/images/ecfiledownloadpd.png");	
			return;
		}else{
			// Not-found is reported as status 204 with a JSON error body unless default-file mode
			// redirects to the placeholder.
			doJsonResponse(request, response, 204, R.error("文件不存在"));
			return;
		}
	}

	/**
	 * Returns whichever configured site URL contains the request's server name as a substring,
	 * checking the outer URL before the inner one; otherwise it returns an empty string, and any
	 * exception also yields empty.
	 */
	public String getRequestDomain(SysBaseSettingEntity baseSetting,HttpServletRequest request)
	{
		try {
			String outerUrl = StringUtils.defaultIfBlank(baseSetting.getSysOuterUrl(), "");
			String innerUrl = StringUtils.defaultIfBlank(baseSetting.getSysInnerUrl(), "");
			String severName = request.getServerName();
			if(StringUtils.isNotBlank(severName)&& outerUrl.contains(severName)){
				return outerUrl;
			}else if(StringUtils.isNotBlank(severName)&& innerUrl.contains(severName)){
				return innerUrl;
			}
		} catch (Exception e) {
		}
		return StringUtils.EMPTY;
	}	

	/** Url 的主机是本站、内外网地址或CDN地址 */
	private boolean isLocalUrl(HttpServletRequest request, String url){
		// A URL without a host, such as a relative one, has a null host and is never treated as
		// local.
		try {
			String host = new URI(url).getHost();
			SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
			// Blank settings are skipped; hosts are compared case-insensitively, ignoring scheme,
			// port and path.
			for(String local : new String[]{BaseSettingUtils.getCDNUrl(), baseSetting.getSysOuterUrl(), baseSetting.getSysInnerUrl()}){
				if(host != null && StringUtils.isNotBlank(local) && host.equalsIgnoreCase(new URI(local.trim()).getHost())){
					return true;
				}
			}
			// Falls back to the host of the current request when no configured URL matches.
			return host != null && host.equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			// A malformed URL, including a configured setting that cannot be parsed, makes the
			// whole check false, so later candidates are not tried.
			return false;
		}
	}
	@ApiIgnore
	@GetMapping("/avatar/create")
	@ApiOperation(value = "创建默认群头像接口", notes = "创建默认群头像接口")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "userids", required = true, value = "用户id列表", dataType = "string", paramType = "query")})
	public R createGroupAvatar(HttpServletRequest request, HttpServletResponse response, @RequestParam(name = "userids") String userIds) throws Exception{
		// Delegates to the service with the caller's identity; the user id list is passed through
		// unchanged.
		return sysBaseFileService.createGroupAvatar(userIds,getBaseUser(),request);
	}
	
	@PostMapping("/share")
	@ApiOperation(value = "共享素材接口", notes = "共享素材接口")
	public R share(@RequestBody SysMediaShareVo sysMediaShareVo) throws Exception{
		//是否为直接引用泛微的oss
		List<String> ecfiles = new ArrayList<String>();
		List<String> localfiles = new ArrayList<String>();
		// Purely numeric ids are routed to the external store and all others to local storage; a
		// blank media_ids becomes a single empty entry.
		String[] files = StringUtils.defaultIfBlank(sysMediaShareVo.getMedia_ids(), "").split(",");
		for(String media_id:files){
			if(RegexUtil.isNumeric(media_id)){
				//为数字，则表示为泛微的oss,调用泛微接口进行转发
				ecfiles.add(media_id);
			}else{
				localfiles.add(media_id);
			}
		}
		// At least one target, users or groups, is required before anything is shared.
		if(StringUtils.isBlank(sysMediaShareVo.getTogroupids()) && StringUtils.isBlank(sysMediaShareVo.getTouserids())){
			//分享文件，对象群组或userids不能为空
			return ErrcodeUtil.getR(70075);	
		}
		if(ecfiles.size() > 0){
			R r = EcologyUtils.shareFile(getBaseUser(), ecfiles, sysMediaShareVo.getGroupid(), sysMediaShareVo.getTouserids(),sysMediaShareVo.getTogroupids(), BaseSettingUtils.getCreateECDocEcid());
			//同时有本地文件时，泛微共享成功后继续共享本地文件
			if(localfiles.isEmpty() || !Integer.valueOf(0).equals(r.get("errcode"))){
				return r;
			}
		}
		if(localfiles.size() > 0){
			return sysBaseFileService.shareFile(getBaseUser(), localfiles, sysMediaShareVo.getGroupid(), sysMediaShareVo.getTouserids(),sysMediaShareVo.getTogroupids());
		}else{
			// Reached when every id went to the external store and that share succeeded.
			return R.ok();
		}

	}
	

	@GetMapping("/preview")
	@ApiOperation(value = "预览素材接口", notes = "预览素材接口")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query")})
	public R preview(HttpServletRequest request, HttpServletResponse response, @RequestParam(name = "media_id") String mediaId, Integer em_client_type, String groupid) throws Exception{
		// Preview, like edit and checkbill below, is delegated with the current user, client type
		// and group so the service can apply access rules.
		return sysBaseFileService.preview(getBaseUser(),request, mediaId, em_client_type,groupid);
	}
	
	@GetMapping("/edit")
	@ApiOperation(value = "在线编辑素材接口", notes = "在线编辑素材接口")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query")})
	public R editFile(HttpServletRequest request, HttpServletResponse response, @RequestParam(name = "media_id") String mediaId,Integer em_client_type, String groupid) throws Exception{
		return sysBaseFileService.editFile(getBaseUser(), request, mediaId,em_client_type, groupid);
	}

	@GetMapping("/checkbill")
	@ApiOperation(value = "发票识别", notes = "发票识别")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "media_ids", required = true, value = "素材文件ID列表", dataType = "string", paramType = "query")})
	public R checkbill(HttpServletRequest request, HttpServletResponse response, @RequestParam(name = "media_ids", required = true) String mediaIds,@RequestParam(name = "em_client_type", required = false)Integer clientType,String groupid) throws Exception{
		return sysBaseFileService.checkbill(getBaseUser(), request, mediaIds,clientType,groupid);
	}
	@GetMapping("/cloudDisk")
	@ApiOperation(value = "聊天文件存储云盘", notes = "聊天文件存储云盘")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query")})
	public R saveFileToCloudDisk(HttpServletRequest request, HttpServletResponse response, @RequestParam(name = "media_id") String mediaId) throws Exception{
		// Also passes the tenant id, unlike the other delegating endpoints.
		return sysBaseFileService.saveFileToCloudDisk(getBaseUser(), getTenantId(), request, mediaId);
	}
	@PostMapping("/checkmove")
	@ApiOperation(value = "文件迁移确认信息", notes = "文件迁移确认信息")
	public R checkmove(@RequestBody SysMediaMoveVo mediaMove) throws Exception{
		//参数效验
		ValidatorUtils.validateEntity(mediaMove, AddGroup.class);
		// Validation with AddGroup throws before the service is called, so the move check only
		// sees path pairs that pass the AddGroup constraints.
		return sysBaseFileService.checkmove(mediaMove.getOld_path(), mediaMove.getNew_path());
	}
	@PostMapping("/domove")
	@ApiOperation(value = "文件迁移", notes = "文件迁移")
	public R domove(@RequestBody SysMediaMoveVo mediaMove) throws Exception{
		//参数效验
		ValidatorUtils.validateEntity(mediaMove, AddGroup.class);
        // Same validation as checkmove; the service performs the move using the same old and new
        // path pair.
        return sysBaseFileService.domove(mediaMove.getOld_path(), mediaMove.getNew_path());
	}

}
