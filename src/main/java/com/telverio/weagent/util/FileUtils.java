/*
 * Static helpers that take the file name from a path, copy files, and build thumbnail URLs from a
 * semicolon-separated list of pictures.
 */
package com.telverio.weagent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件路径和复制.
 */
public class FileUtils {

	/** 每个路径的文件名(最后一个'/'之后的部分), 放在一个新的列表里. */
	public static List<String> remember(List<String> paths) {
		List<String> names = new ArrayList<String>();
		for (String path : paths) {
			// lastIndexOf returns -1 when there is no '/', so adding 1 keeps the whole string:
			// "a/b.jpg" gives "b.jpg", and "b.jpg" stays "b.jpg".
			names.add(path.substring(path.lastIndexOf('/') + 1));
		}
		return names;
	}

	/** 把文件from复制到to, 需要时创建上级目录; 成功时返回true. */
	public static boolean copyFile(String from, String to) {
		File target = new File(to);
		// getParentFile is null for a bare name such as "x.jpg", so to must include a directory
		// part.
		target.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at end of file; an IOException part
				// way through returns false and can leave a partial target file.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 出租房源的列表缩略图: pic_url2(以';'分隔)中的第一张. */
	public static String getRentPhoneCell(String pic_url2) {
		// Only the first entry is used: "a.jpg;b.jpg" uses "a.jpg". For an empty string, split
		// returns one empty entry.
		return "http://cdn.example/xd/htw_houses_xd/" + pic_url2.split(";")[0] + "!phoneCell";
	}

	/** 二手房源的列表缩略图: pic_url2(以';'分隔)中的第一张. */
	public static String getSecondPhoneCell(String pic_url2) {
		return "http://cdn.example/xd/htw_secondhouses_xd/" + pic_url2.split(";")[0] + "!phoneCell";
	}
}
