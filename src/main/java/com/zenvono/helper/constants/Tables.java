/*
 * Content authority plus the tb_game table name, column names and content URI used for stored game
 * download records.
 */
package com.zenvono.helper.constants;

import android.net.Uri;
import android.provider.BaseColumns;

public class Tables {

	public static final String AUTHORITY = "com.game.alarm";

	/**
	 * The private constructor keeps this holder class from being instantiated.
	 */
	private Tables() {
	}

	/**
	 * Implementing BaseColumns brings in _ID, which DBOpenHelper uses as the autoincrement primary
	 * key.
	 */
	public static final class Game implements BaseColumns {

		public static final String TABLE_GAME = "tb_game";

		public static final String GAME_ID = "gm_id";

		/**
		 * 名称
		 */
		public static final String GAME_NAME = "gm_name";

		/**
		 * 包名
		 */
		public static final String PACKAGE_NAME = "gm_package_name";

		public static final String APP_TYPE_CODE = "gm_app_type_code";

		/**
		 * 下载地址
		 */
		public static final String DOWNLOAD_URL = "gm_download_url";
		/**
		 * 大小
		 */
		public static final String FILE_SIZE = "gm_size";

		/**
		 * 缩略图
		 */
		public static final String PIC_URL = "gm_pic_url";

		/**
		 * 当前状态
		 */
		public static final String STATUS = "gm_status";

		/**
		 * 该表下载下来的文件 位置
		 */
		public static final String FILE_ADDRESS = "gm_local_address";

		/**
		 * version_code
		 */
		public static final String VERSION_CODE = "gm_version_code";

		/**
		 * version_name
		 */
		public static final String VERSION_NAME = "gm_version_name";

		/**
		 * 当前下载到的大小
		 */
		public static final String GAME_OFFSET = "gm_download_offset";

		public static final String DOWNLOAD_COUNT = "download_count";

		/**
		 * 百分比
		 */
		public static final String PERCENTAGE = "gm_download_percentage";

		/**
		 * 下载过的文件名
		 */
		public static final String FILE_NAME = "gm_file_name";

		/**
		 * content
		 */
		public static final String GAME_CONTENT = "gm_content";

		/**
		 * amount_condition_name
		 */
		public static final String AMOUNT_CONDITION_NAME = "amount_condition_name";

		/**
		 * amount
		 */
		public static final String GAME_AMOUNT = "gm_amount";

		/**
		 * Lists the fifteen tb_game columns other than _ID. APP_TYPE_CODE, VERSION_CODE and
		 * FILE_ADDRESS are left out, just as they are absent from the table DBOpenHelper creates.
		 * PERCENTAGE comes before DOWNLOAD_COUNT here, the reverse of the table order, so
		 * index-based reads from a projection built on this array must follow this order.
		 */
		public static final String[] COLUMNS = { GAME_ID, PACKAGE_NAME,
				GAME_NAME, VERSION_NAME, PIC_URL, FILE_NAME, FILE_SIZE,
				DOWNLOAD_URL, STATUS, GAME_OFFSET, PERCENTAGE, DOWNLOAD_COUNT,
				GAME_CONTENT, AMOUNT_CONDITION_NAME, GAME_AMOUNT };

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/game");

	}

}
