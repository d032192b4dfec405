/*
 * Base game data filled from server fields. Constructors set or copy every field except url.
 * getDBContentValue maps the fields, plus a caller-supplied file name, status, offset and
 * percentage, onto gm_ columns. getPosFromListByGameId finds a game in any list of Game subtypes
 * by id.
 */
package com.zenvono.helper.entity;

import android.content.ContentValues;

import java.util.List;

public class Game {
	public String url;
	//游戏id
	public String id;
	//游戏名称
	public String title;
	//游戏版本号
	public String version;
	//游戏图片
	public String picurl;
	//游戏下载地址
	public String androiddownload;
	public String iosdownload;
	//游戏简介
	public String content;
	public String size;
	//游戏下载次数
	public int downloads;
	
	
	public Game() {
		super();
	}
	
	public Game(String id, String title, String version, String picurl,
			String androiddownload, String iosdownload, String content,
			String size, int downloads) {
		super();
		this.id = id;
		this.title = title;
		this.version = version;
		this.picurl = picurl;
		this.androiddownload = androiddownload;
		this.iosdownload = iosdownload;
		this.content = content;
		this.size = size;
		this.downloads = downloads;
	}
	
	
	/**
	 * Copies field references one by one; url is not copied.
	 */
	public Game(Game source)
	{
		this.id = source.id;
		this.title = source.title;
		this.version = source.version;
		this.picurl = source.picurl;
		this.androiddownload = source.androiddownload;
		this.iosdownload = source.iosdownload;
		this.content = source.content;
		this.size = source.size;
		this.downloads = source.downloads;
		
	}
	
	/*
	* @name getDBContentValue
	* @describe 获取游戏信息存储的数据内容
	* @param String file_name 游戏文件存储名称
	* @param int status 下载状态
	* @param int offset 游戏文件下载时的长度偏移量
	* @param int percentage 游戏下载百分比
	* @return ContentValues 存储到数据库中的内容
	* */
	public ContentValues getDBContentValue(String file_name, int status, int offset, int percentage){
		// url and iosdownload are not written. The file name, status, offset and percentage come
		// from the arguments rather than from this object.
		ContentValues cv = new ContentValues();
		cv.put("gm_id", this.id);
		cv.put("gm_name", this.title);
		cv.put("gm_version_name", this.version);
		cv.put("gm_pic_url", this.picurl);
		cv.put("gm_file_name", file_name);
		cv.put("gm_size", this.size);
		cv.put("gm_download_url", this.androiddownload);
		cv.put("gm_status", status);
		cv.put("gm_download_offset", offset);
		cv.put("gm_download_percentage", percentage);
		cv.put("download_count", this.downloads);
		cv.put("gm_content", this.content);
	
		return cv;
	}
	//根据gameid从集合里面获取此对象的在集合中的位置
	public static int getPosFromListByGameId(List<? extends Game> list, String gameid)
	{
		// A null list or null id returns -1. Otherwise the scan returns the index of the first
		// match, so later duplicates are never found.
		if(null == list || null == gameid)
			return -1;
		
		for(int i = 0; i < list.size(); i++)
		{
			if(gameid.equals(list.get(i).id))
			{
				return i;
			}
		}	
		
		
		return -1;
		
	}

	@Override
	public String toString() {
		return "Game [id=" + id + ", title=" + title + ", version=" + version
				+ ", picurl=" + picurl + ", androiddownload=" + androiddownload
				+ ", iosdownload=" + iosdownload + ", content=" + content
				+ ", size=" + size + ", downloads=" + downloads + "]";
	}
	
	
	
	
	
}
