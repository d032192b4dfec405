/*
 * Download and install states as consecutive integers from BEGIN (0) to FORESHOW (8). The values 0
 * to 5 match the gm_status codes described in DBOpenHelper.
 */
package com.zenvono.helper.constants;

public class Status {

	public static final int BEGIN = 0;

	public static final int DOWNLOADING = BEGIN + 1;

	public static final int PAUSEING = BEGIN + 2;

	public static final int COMPLETE = BEGIN + 3;

	public static final int INSTALLING = BEGIN + 4;
	
	
	public static final int NEED_UPDATA = BEGIN + 5;

	/**已经安装不提供下载*/
	public static final int INSTALLED = BEGIN + 6;

	/**等待下载的任务到队列中*/
	public static final int WAITING_IN_QUEUE = BEGIN + 7;

	/**暂无下载地址*/
	public static final int FORESHOW = BEGIN + 8;

}
