/*
 * Checks upload streams by their content. One check refuses streams that begin with an executable
 * or script signature, and the other accepts only streams that ImageIO can decode. Both checks
 * close the stream they receive.
 */
package com.zalmevel.emobile.module.sys.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * 由文件内容判断文件类型
 */
public class MineType {

	/** 可执行文件和脚本的文件头：exe/dll、elf、脚本、php、jsp/asp */
	private static final String[] FORBIDDEN_HEADS = {"MZ", "\u007fELF", "#!", "<?php", "<%"};

	/** 文件头为可执行文件或脚本时返回 false */
	public boolean checkFileType(InputStream in) throws IOException {
		try (InputStream input = in) {
			// At most 8 bytes are read. ISO-8859-1 turns each byte into one char, so the
			// signatures compare byte for byte. A stream shorter than a signature cannot match it,
			// so an empty stream passes.
			String head = new String(input.readNBytes(8), StandardCharsets.ISO_8859_1);
			for (String forbidden : FORBIDDEN_HEADS) {
				if (head.startsWith(forbidden)) {
					return false;
				}
			}
			return true;
		}
	}

	/** 图片能否正常解析 */
	public boolean checkImageType(InputStream in) throws IOException {
		try (InputStream input = in) {
			// ImageIO.read gives null when no reader recognises the content, so that content is
			// refused.
			return ImageIO.read(input) != null;
		}
	}
}
