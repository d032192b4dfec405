package com.zenvono.helper.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvono.helper.constants.Status;

import java.util.List;

/**
 * Game row as kept in the local database. It adds download state and file details to the
 * HotOpenGame fields.
 */
public class Game4DB extends HotOpenGames.HotOpenGame{

	public int status = 0;	//游戏状态
	public int precent = 0;	//游戏下载百分比
	public int offset = 0;	//下载偏移量
	public String packageName; // 本地游戏apk的包名
	public String fileName;

	
	public Game4DB(){
		super();
	}
	
	public Game4DB(Game game)
	{
		super(game);
	}
	
	

	@Override
	public String toString() {
		return "id " +this.id +" Game4DB [status=" + status + ", precent=" + precent
				+ ", offset=" + offset + ", packageName=" + packageName
				+ ", fileName=" + fileName + "]" + "amount "+amount;
	}

	/*
	* @name getInstanceFromRowCursor
	* @describe 获取一个Game4DB的实例，从数据库查询出来的数据
	* @param Cursor c
	* @return Game4DB
	* */
	public static Game4DB getInstanceFromRowCursor(Cursor c)
	{
		// Reads only the cursor's next row, by column position, so the query's column order must
		// match indexes 0 to 14. Returns null for a null or empty cursor. Does not close the
		// cursor.
		Game4DB game = null;
		if (c != null && c.getCount() != 0) 
		{
			c.moveToNext();
			if(!c.isAfterLast())
			{
				game = new Game4DB();
				game.id = c.getString(0);
				game.packageName = c.getString(1);
				game.title = c.getString(2);
				game.version = c.getString(3);
				game.picurl = c.getString(4);
				game.fileName = c.getString(5);
				game.size = c.getString(6);
				game.androiddownload = c.getString(7);
				game.status = c.getInt(8);
				game.offset = c.getInt(9);
				game.precent = c.getInt(10);
				game.downloads = c.getInt(11);
				game.content = c.getString(12);
				game.amount_condition_name = c.getString(13);
				game.amount = c.getString(14);
				
			}
		}
		return game;
	}
	/*
	* @name reSet
	* @describe 恢复默认的设置
	* */
	public void reSet()
	{
		
		// Clears only the download state. packageName and fileName keep their values.
		this.status = Status.BEGIN;
		this.offset = 0;
		this.precent = 0;
		
	}
	/*
	* @name replaceCacheInfo
	* @describe 根据缓存数据，替换下载进度、偏移量、包名、文件名、状态，以及符合条件的简介和大小
	* @param Game4DB tempCacheGame 缓存实例
	* 需要重点注意的是 当缓存实例的status等于8时，如果androiddownload有值就设为0
	* */
	public void replaceCacheInfo(Game4DB tempCacheGame){
		
		// A null cache leaves this object unchanged. Progress, offset, package name and file name
		// always come from the cache.
		if(tempCacheGame != null){
			this.precent = tempCacheGame.precent;
			this.offset = tempCacheGame.offset;
			this.packageName = tempCacheGame.packageName;
			this.fileName = tempCacheGame.fileName;
			// Status 8 from the cache is reset to 0 when this entry has a download address.
			// Without an address the 8 is kept.
			if(tempCacheGame.status == Status.FORESHOW){
				if(!TextUtils.isEmpty(this.androiddownload)){
					this.status = Status.BEGIN;
				}else{
					this.status = tempCacheGame.status;
				}
			}else{
				this.status = tempCacheGame.status;
			}
			
			if(tempCacheGame.content != null)
			{
				// Cached text containing "<" is not taken, so this entry's own content stays.
				if(!tempCacheGame.content.contains("<"))
					this.content = tempCacheGame.content;
			}
			// The cached size is used only when present and the cached version equals this one.
			// After a version change the new size stays.
			if(!TextUtils.isEmpty(tempCacheGame.size)&&tempCacheGame.version!=null&&tempCacheGame.version.equals(this.version)){
				this.size = tempCacheGame.size;
			}
		}
			
	}
	
	/*
	* @name getDBContentValue
	* @describe 以参数给定的文件名、状态、偏移量和百分比获取游戏信息存储的数据内容，其余内容从类里面获取
	* @param String fileName  游戏文件的存储名称
	* @param int status 游戏状态
	* @param int offset 游戏下载偏移量
	* @param int percentage 下载百分比
	* @return ContentValues 数据库存储的游戏信息
	* */
	
    @Override
    public ContentValues getDBContentValue(String fileName, int status, int offset, int percentage){
    	ContentValues cv = super.getDBContentValue(fileName, status, offset, percentage);
    	//处理gamename
    	cv.put("gm_name", (TextUtils.isEmpty(this.title))?gamename:title);
    	//处理赞助金额的字段
    	cv.put("amount_condition_name", amount_condition_name);
    	cv.put("gm_amount", amount);

		return cv;
	}
    /*
	* @name getDBContentValue
	* @describe 用此类中的成员变量 获取游戏的存储的信息
	* @return ContentValues 数据库存储的游戏信息
	* */
    public ContentValues getDBContentValue(){
    	// Same as the overload above, but status, offset and percentage come from this object's
    	// fields.
    	ContentValues cv = super.getDBContentValue(fileName, status, offset, precent);
    	//处理gamename
    	cv.put("gm_name", (TextUtils.isEmpty(this.title))?gamename:title);
    	//处理赞助金额的字段
    	cv.put("amount_condition_name", amount_condition_name);
    	cv.put("gm_amount", amount);
    	return cv;
    }
    
    
	/**
	 * Index of the first list element with this id, or -1. A null id or a null list always gives
	 * -1.
	 */
	public int getPosFromList(List<Game4DB> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// 利用id
				// 来获取对应的下标

				if (id != null && id.equals(list.get(i).id)) 
				{
				
					return i;
				}
			}
		}

		return -1;

	}

	
	
}
