package com.zenvono.app;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.zenvono.helper.constants.Path;

import java.io.File;
import java.util.List;

public class AppUtil {

	/** The folder downloaded game files are kept in: /zenvono/download on the external storage. */
	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory() + Path.ROOT + Path.DOWNLOAD;
	}

	public static void ensureAppFolders() {
		if (isSdcardMounted()) {
			new File(getDownloadPath()).mkdirs();
			new File(Environment.getExternalStorageDirectory() + Path.ROOT + Path.CACHE).mkdirs();
		}
	}

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Asks the package installer to install the APK file. */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installApk(Context context, String filePath) {
		installApk(context, new File(filePath));
	}

	/** Starts the installed game; does nothing when the package has no launcher screen. */
	public static void playGame(Context context, String packageName) {
		if (packageName == null) {
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Puts the text on the clipboard. */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * Whether the activity on top of this app's task has the given simple class name.
	 */
	public static boolean isActivityOnForeground(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		String top = tasks.get(0).topActivity.getClassName();
		return top.substring(top.lastIndexOf('.') + 1).equals(className);
	}

	/** The package name written in an APK file, or null when the file is no APK. */
	public static String getPackageNameFromApk(String apkPath, Context context) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? null : info.packageName;
	}
}
