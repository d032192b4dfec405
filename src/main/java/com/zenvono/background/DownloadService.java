/*
 * Downloads an APK in the background; each start intent carries a URL and a version, and
 * IntentService handles them one at a time on its worker thread. While bytes are written to a
 * cache file named after the version, the service stays in the foreground with a progress
 * notification refreshed by elapsed time. When the transfer ends, the progress notification is
 * removed and a separate one is posted. On success it offers the file for installation; on failure
 * it starts this service again with the same extras.
 */
package com.zenvono.background;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.util.FileUtil;
import com.game.alarm.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DownloadService extends IntentService {

    /**
     * Distinct ids, so removing the foreground progress notification does not take down the
     * success or failure notification posted just before it.
     */
    private static final int NOTIFICATION_DOWNLOAD_ID = 100233;
    private static final int NOTIFICATION_DOWNLOAD_SUCCESS = 100234;
    private static final int NOTIFICATION_DOWNLOAD_FAIL = 100235;
    /**
     * Progress notification, built on the first update and then only modified while this service
     * instance lives.
     */
    private Notification notification;

    /**
     * IntentService uses the name for its worker thread; the no-argument constructor below is the
     * one the system calls to create the service.
     */
    public DownloadService(String name) {
        super(name);
    }

    public DownloadService() {
        super("download");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlStr = intent.getStringExtra("INTENT_KEY_URL");
        String version = intent.getStringExtra("INTENT_KEY_VERSION");
        // Enters the foreground at 0 of 100 before any network work starts.
        this.displayProgressNotificationMessage("", NOTIFICATION_DOWNLOAD_ID, 0, 100);

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        HttpClient client = null;

        try {
            client = new DefaultHttpClient();

            // 设置TCP特性及超时
            HttpConnectionParams.setTcpNoDelay(client.getParams(), true);
            // Connecting and waiting for data each give up after 20 seconds; the resulting
            // exception ends in the failure notification.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 20 * 1000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 20 * 1000);

            HttpGet get = new HttpGet(urlStr);

            // 将下载到的内容放入BufferInputStream
            HttpResponse response = client.execute(get);
            // An error page is not the APK, so any answer but 200 ends as a failed download.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
            }
            // The entity length is -1 when the server sends none; it is narrowed to int for the
            // progress display.
            int contentLength = (int) response.getEntity().getContentLength();

            LogUtil.showLog("CONTENT_LENGTH:" + contentLength);
            int bufferSize = 8192;

            // The file name comes from the version extra; for example, "1.2" gives "1.2.apk", and
            // a null version gives "null.apk".
            File dest = FileUtil.newDownloadCacheFile(version + ".apk");
            inputStream = new BufferedInputStream(response.getEntity().getContent(), bufferSize);
            outputStream = new BufferedOutputStream(new FileOutputStream(dest), bufferSize);
            byte[] buffer = new byte[bufferSize];
            int len;

            int totle_length = 0;
            int progressStep = contentLength / 20;
            long startMill = System.currentTimeMillis();
            // Progress is refreshed by time, not bytes: an update happens once elapsed time passes
            // sectionCount × 500 ms, and the threshold then moves up by 500 ms. Example: the first
            // read at 1200 ms passes 500, updates and raises the threshold to 1000; a read at 1250
            // ms updates again, so after a stall it catches up one step per read.
            int time_section = 500;
            int sectionCount = 1;
            while ((len = inputStream.read(buffer)) != -1) {
                totle_length += len;
                long time = System.currentTimeMillis() - startMill;

                outputStream.write(buffer, 0, len);

                LogUtil.showLog("CONTENT_LENGTH:" + contentLength + "; length:" + totle_length);
                if (time > sectionCount * time_section) {
                    sectionCount++;
                    this.displayProgressNotificationMessage("", NOTIFICATION_DOWNLOAD_ID, totle_length,
                            contentLength);
                }

            }
            // Buffered bytes reach the file before the success notification offers it for install.
            outputStream.flush();
            LogUtil.showLog("download successful:" + urlStr);
            this.displayDownloadSuccessNotification(dest, NOTIFICATION_DOWNLOAD_SUCCESS);
        } catch (Exception e) {
            // Any exception lands here, including the non-200 case and timeouts, and gets the
            // retry notification.
            this.displayDownloadFailNotification(urlStr, version, NOTIFICATION_DOWNLOAD_FAIL);
            LogUtil.showLog("urlStr download fail:", e);
        } finally {
            // Runs after success and failure alike. It drops the progress notification, then shuts
            // down the connection manager and closes both streams, logging each close failure
            // only.
            cancelNotification(NOTIFICATION_DOWNLOAD_ID);

            if (client != null) {
                client.getConnectionManager().shutdown();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.showLog("BitmapDownloadRunnable", e);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtil.showLog("BitmapDownloadRunnable", e);
                }
            }
        }
    }

    /**
     * Tapping this notification hands the same URL and version back to this service, starting the
     * download again. FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with
     * request code 0, and FLAG_AUTO_CANCEL removes the notification once tapped.
     */
    private void displayDownloadFailNotification(String url, String verison, int NOTIFICATION_ID) {

        Notification notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;

        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("INTENT_KEY_URL", url);
        intent.putExtra("INTENT_KEY_VERSION", verison);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.icon = R.drawable.ic_launcher;//创建任务栏旁边的提示标志
        notification.contentIntent = pendingIntent;
        notification.extras.putString(Notification.EXTRA_TITLE, getString(R.string.app_name));
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * The view intent with the APK MIME type offers the file to the package installer.
     * FLAG_NO_CLEAR keeps the notification from being swiped away, and FLAG_AUTO_CANCEL removes it
     * when tapped.
     */
    private void displayDownloadSuccessNotification(File file, int NOTIFICATION_ID) {

        Notification notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

        notification.defaults |= Notification.DEFAULT_SOUND;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        notification.icon = R.drawable.ic_launcher;//创建任务栏旁边的提示标志
        notification.contentIntent = pendingIntent;
        notification.extras.putString(Notification.EXTRA_TITLE, getString(R.string.app_name));
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Sets the percentage and bar, then calls startForeground, which keeps the service in the
     * foreground and reposts the updated view under the same id. The percentage uses a long
     * product so large files cannot overflow. Example: 30,000,000 of 60,000,000 bytes gives
     * 3,000,000,000 before division, beyond int range, and shows 50%.
     */
    private void displayProgressNotificationMessage(String message, int NOTIFICATION_ID, int progress, int progressMax) {

        if (notification == null) {
            notification = new Notification(android.R.drawable.stat_sys_download,
                    message, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // An empty intent serves as the notification's content intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
            notification.contentIntent = pendingIntent;
            notification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
            notification.contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
            notification.contentView
                    .setTextViewText(R.id.title, "");
        }
        // Without a content length (-1) the percentage is left blank and the bar runs indeterminate.
        notification.contentView.setTextViewText(R.id.percent, progressMax <= 0 ? "" : "" + (int) (progress * 100L / progressMax)
                + "%");

        // Progress and max are raw byte counts here, except on the first call, which passes 0 and
        // 100.
        notification.contentView.setProgressBar(R.id.progress, progressMax, progress, progressMax <= 0);
        startForeground(NOTIFICATION_ID, notification);

    }

    /**
     * stopForeground(true) ends the foreground state and removes the notification last shown
     * through startForeground, which is the progress one.
     */
    private void cancelNotification(int NOTIFICATION_ID) {

        this.stopForeground(true);

    }
}
