package com.zenvono.helper.constants;

public class Path {
	public static final String FILE_APK = ".apk";
    public static final String FILE_SD = ".sd";
    public static final String FILE_JPG = ".jpg";
    public static final String FILE_PNG = ".png";
	 
	/**
	 * Directory pieces start with "/" so they can be joined by plain concatenation, e.g. ROOT +
	 * CACHE gives "/zenvono/cache".
	 */
	public static final String ROOT = "/zenvono";
	public static final String SDCARD = "/sdcard";
	
	public static final String DOWNLOAD = "/download";
	public static final String CACHE = "/cache";
	public static final String NOMEDIA = "/nomedia";
	public static final String TRACE_FILES = "/trace_files";
	
	/**
	 * Relative form with no leading slash, unlike ROOT + CACHE.
	 */
	public static final String FULL_CACHE = "zenvono/cache";
	
	/**
	 * File type codes start at 1, so 0 matches no type.
	 */
	public static final int FILE_TYPE_APK = 1;
	public static final int FILE_TYPE_PNG = 2;
	public static final int FILE_TYPE_JPG = 3;
	
}
