/*
 * Checks a server for a newer app build and downloads the package file. checkUpdate fetches an XML
 * document and parseXML flattens it into tag-name/text pairs. The version tag is then compared
 * with the installed versionCode before UpdateCallback.update or noChange is called. downloadApk
 * streams the file into the app download folder on an AsyncTask, reporting start, whole-percent
 * progress and the result through DownloadCallback. The context and download path are kept in
 * static fields that the later steps read.
 */
package com.zenvono;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zenvono.app.AppUtil;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 版本更新帮助类，提供版本更新和下载的方法
 * 
 */

public class UpdateManager {

	private static String TAG = UpdateManager.class.getSimpleName();
	/**
	 * Set by checkUpdate and read by getVersionCode, so getVersionCode only works after a check
	 * has started.
	 */
	static Context mContext;

	// 获取当前版本号
	private static int getVersionCode() {
		// -1 marks a failed package lookup; in that case the success handler calls neither
		// callback.
		int versionCode = -1;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取网络上最新版本号，并通知回调接口
	 * 
	 * @param context
	 *            当前上下文
	 * @param callback
	 *            回调接口，由调用者提供
	 */
	public static void checkUpdate(Context context, final UpdateCallback callback) {
		mContext = context;

		new NormalThread().excute4Get(context, DataInterface.getUpdateURL(), new NetBase() {

			@Override
			public void beginOnNetWork(String url) {

			}

			@Override
			public void succeedOnResult(String url, Object obj) {
				if (obj != null) {
					String result = (String) obj;
					Map<String, String> map = parseXML(result);
					if (map != null) {
						// A missing or non-numeric version tag makes parseInt throw a
						// NumberFormatException here.
						int newestVersionCode = Integer.parseInt(map.get("version"));
						int curVersionCode = getVersionCode();
						if (curVersionCode != -1) {
							// For example, installed 12 and server 13 calls update with the notice
							// (empty if absent), the url tag and the must flag. The must flag is
							// true only for the text "true" in any letter case. Equal or newer
							// installs get noChange.
							if (curVersionCode < newestVersionCode)
								callback.update(map.get("gonggao") == null ? "" : map.get("gonggao"), map.get("url"), Boolean.parseBoolean(map.get("must")));
							else
								callback.noChange();
						}
					} else {
						failedOnError(url, 0, "");
					}

				} else {
					failedOnError(url, 0, "");
				}
			}

			@Override
			public void failedOnError(String url, int errorCode, String msg) {
				callback.noChange();
			}
		}, null);

	}

	/**
	 * The map is created at the update start tag, and every later start tag stores its text under
	 * its own name, so <update><version>13</version></update> gives version=13. Any parse error is
	 * caught and whatever was collected so far is returned. A tag before update hits the
	 * still-null map and yields null.
	 */
	private static Map<String, String> parseXML(String xml) {
		Map<String, String> map = null;
		try {
			XmlPullParserFactory pullPaserFactory;

			pullPaserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullPaserFactory.newPullParser();
			parser.setInput(new StringReader(xml));

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("update".equals(nodeName)) {
						map = new HashMap<String, String>();
					} else {
						// nextText leaves the parser on the element's end tag, so the following
						// next() moves past it; an element with child tags makes nextText throw.
						map.put(nodeName, parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public interface UpdateCallback {

		/**
		 * 当有新的版本时调用
		 */
		void update(String notice, String apkUrl, boolean must);

		/**
		 * 当没有新的版本时调用
		 */
		void noChange();
	}

	public interface DownloadCallback {

		/**
		 * 当下载开始时调用
		 */
		void onDownloadStart();

		/**
		 * 下载成功时调用
		 * 
		 * @param apkPath
		 *            下载后的本地文件
		 */
		void onDownloadSuccess(String apkPath);

		/**
		 * 下载中
		 * 
		 * @param percent
		 *            下载百分比
		 */
		void onDownloading(int percent);

		/**
		 * 下载失败后调用
		 */
		void onDownloadFail();
	}

	static String filePath;

	public static void downloadApk(final String url, final DownloadCallback callback) {
		// The name keeps its leading slash, so a URL ending in /files/app.apk gives /app.apk,
		// which is appended directly to the download folder path. A URL with no slash makes
		// substring throw.
		String name = url.substring(url.lastIndexOf("/"));
		filePath = AppUtil.getDownloadPath() + name;
		File file = new File(filePath);
		// A leftover file from an earlier download is removed before a new one is written.
		if (file != null && file.exists()) {
			file.delete();
		}

		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				InputStream in = null;
				FileOutputStream fos = null;
				boolean result = false;
				File f = new File(filePath);

				try {

					URL u = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					in = conn.getInputStream();
					int size = conn.getContentLength();
					LogUtil.i(TAG, "apk大小" + size);

					fos = new FileOutputStream(f);
					byte[] b = new byte[8 * 1024];
					int len = 0, cur = 0, percent = 0, prePercent = 0;

					while (-1 != (len = in.read(b))) {
						fos.write(b, 0, len);
						cur += len;
						// Multiplying as a long keeps cur * 100 from overflowing int on large
						// files; with size 2,000,000 and cur 1,000,000 the result is 50. An
						// unknown length (size -1 or 0) keeps percent at 0.
						percent = size > 0 ? (int) (cur * 100L / size) : 0;
						// Progress is published only when the whole percent changes, so at most
						// about a hundred updates reach the callback.
						if (percent != prePercent) {
							publishProgress(percent);
							prePercent = percent;
						}
					}

					// Success needs the full reported length, or any bytes when no length was
					// given. A stream that ends early returns false, and only an exception deletes
					// the file.
					if (percent >= 100 || size <= 0 && cur > 0) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					f.delete();
					result = false;
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (in != null) {
							in.close();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... percent) {
				LogUtil.i(TAG, "下载进度" + percent[0]);
				callback.onDownloading(percent[0]);
			}

			@Override
			protected void onPreExecute() {
				callback.onDownloadStart();
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// Reports the static filePath, so a second downloadApk started before this one
				// finishes changes the path reported here.
				if (result)
					callback.onDownloadSuccess(filePath);
				else
					callback.onDownloadFail();
			}
		}.execute();
	}

}
