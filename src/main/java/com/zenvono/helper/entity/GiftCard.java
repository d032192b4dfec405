package com.zenvono.helper.entity;

/**
 * 
 * @description 礼包卡对象
 * <p>
 * <p>
 * 
 * <pre>
 *  "isget": 0, "cardinfo": "" , "received":0
 * </pre>
 */
public class GiftCard {
	/**
	 * isget starts as true, so it reads true until set otherwise.
	 */
	public boolean isget = true;
	public String cardinfo;
	public int received;
	
}
