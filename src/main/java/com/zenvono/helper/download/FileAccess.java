package com.zenvono.helper.download;

import com.zenvono.framework.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public final class FileAccess implements Serializable {

	private static final long serialVersionUID = 3109313622520121108L;
	public static final String TAG = "FileAccess";
	private final RandomAccessFile mFileAccesser;

	public FileAccess(File file, long pos) throws IOException {
		// Opens read-write, creating the file if absent. Bytes before pos are kept, and writing
		// resumes at pos.
		mFileAccesser = new RandomAccessFile(file, "rw");
		mFileAccesser.seek(pos);
	}

	/**
	 * Returns size on success. A failed write, such as on a full disk, is logged and its
	 * IOException thrown on, so the download ends in error.
	 */
	public synchronized int write(byte[] buffer, int start, int size) throws IOException {
		int result = -1;
		try {
			mFileAccesser.write(buffer, start, size);
			result = size;
		} catch (IOException e) {
			LogUtil.d(TAG, "can not write file: " + e.getMessage());
			throw e;
		}
		return result;
	}

	public final synchronized void close() {
		if (mFileAccesser != null) {
			try {
				mFileAccesser.close();
			} catch (IOException e) {
				// do not handle at this point
			}
		}
	}
}
