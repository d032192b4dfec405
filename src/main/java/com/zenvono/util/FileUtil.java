package com.zenvono.util;

import android.os.Environment;

import com.zenvono.helper.constants.Path;

import java.io.File;

public class FileUtil {

	/** Deletes the file, or the folder with all it holds. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/** A file of that name in the app's cache folder on the external storage, made fresh. */
	public static File newDownloadCacheFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory() + Path.ROOT + Path.CACHE);
		dir.mkdirs();
		File file = new File(dir, name);
		if (file.exists()) {
			file.delete();
		}
		return file;
	}
}
