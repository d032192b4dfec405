/*
 * Downloads one URL on its own thread into a file under the download path, resuming from a byte
 * offset. It sends an HTTP Range header and writes through FileAccess, which was seeked to that
 * offset at construction. Callers read isComplete, error, mCurrenPostion and mFileSize, and stop
 * it with stopTask.
 */
package com.zenvono.helper.download;

import android.util.Log;

import com.zenvono.app.AppUtil;
import com.zenvono.framework.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask extends Thread {
	private final String mUrl;
	private final FileAccess mFileAccess;
	private final String mFileName;
	/**
	 * Volatile so that a stopTask call from another thread is seen by the read loop.
	 */
	private volatile boolean mStopped = false;
	public long mFileSize;
	private final long mStartPostion;
	boolean mComplete = false;
	public boolean error;
	/**
	 * Absolute offset in the file: starting at 1000, one full 8192-byte buffer brings it to 9192.
	 */
	long mCurrenPostion;

	public DownloadTask(String url, String fileName, long fileSize,
			long startPosition) throws IOException {
		this.mUrl = url;
		this.mFileName = fileName;
		this.mFileSize = fileSize;
		this.mStartPostion = startPosition;
		this.mCurrenPostion = startPosition;
		mFileAccess = new FileAccess(new File(AppUtil.getDownloadPath(),
				fileName), startPosition);
	}

	public void run() {
		super.run();
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		// A known size at or below the start offset counts as done with no request; for example,
		// size 5000 with start 5000.
		if (mFileSize != 0 && mFileSize <= mStartPostion) {
			mComplete = true;
			mFileAccess.close();
			return;
		}
		try {
			URL url = new URL(mUrl);
			LogUtil.d("anfan", "url -- " + url + " startPostion "
					+ mStartPostion);
			httpConnection = (HttpURLConnection) url.openConnection();
			// An open-ended range from the start offset, for example "bytes=1000-".
			String prop = "bytes=" + mStartPostion + "-";
			httpConnection.setRequestProperty("RANGE", prop);
			if (mFileSize == 0) {
				// getContentLength is the length of this response, or -1 when unknown, which is
				// kept as 0 (size unknown). With start 0 it is the full file size.
				mFileSize = Math.max(httpConnection.getContentLength(), 0);
				LogUtil.d("length", "mFileSize " + mFileSize);
			}
			is = httpConnection.getInputStream();
			byte buffer[] = new byte[8192];
			int read = -1;
			// The stop flag is checked after each read, so once stopTask is called only the bytes
			// just read are dropped, never written.
			while ((read = is.read(buffer, 0, 8192)) > 0 && !mStopped) {
				mCurrenPostion += mFileAccess.write(buffer, 0, read);
			}

			// Reaching the end of the stream without a stop marks the task complete; a stopped
			// task leaves both mComplete and error false.
			if (!mStopped) {
				mComplete = true;
			}
		} catch (Exception e) {
			// Any failure, including an IOException rethrown by FileAccess.write, sets error.
			error = true;
			Log.e("anfan", "DownloadTask Exception: [" + mFileName + "] "
					+ e.getMessage());
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// do not handle at this point
				}
			}
			// The file is closed on every path through the try block; the early return above
			// closes it itself.
			mFileAccess.close();
		}
	}

	public final boolean isComplete() {
		return mComplete;
	}

	public final void stopTask() {
		mStopped = true;
	}

	public final boolean isStoped() {
		return mStopped;
	}
}
