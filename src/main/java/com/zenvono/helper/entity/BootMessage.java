/*
 * Holds a boot message list parsed from JSON. Its two accessors read only the first entry's thumb
 * or linked, and return null when the list is null or empty.
 */
package com.zenvono.helper.entity;

import java.util.List;

/**
	"list": [
        {
            "id": "96803",
            "title": "凌晨秒杀 1元即可购买网易价值156元长度443米首个毒液女主",
            "linked":"...",
            "thumb": "...",
            "inputtime": "142170698"
        }
    ]
*/

public class BootMessage{

	public List<BootMsg> list;

	public String getPicUrl() {
		if(null == list || list.size() <= 0)
			return null;
		else
			return list.get(0).thumb;
		
	}

	public String getlinked() {
		if(null == list || list.size() <= 0)
			return null;
		else
			return list.get(0).linked;
		
	}

	
	/**
	 * One list entry. toString prints every field, so it is suitable for logging.
	 */
	public static class BootMsg{
		public String id;
		public String title;
		public String thumb;
		public String url;
		//跳转链接
		public String linked;
		public String inputtime;
		
		@Override
		public String toString() {
			return "BootMsg [id=" + id + ", title=" + title + ", thumb="
					+ thumb + ", url=" + url + ", linked=" + linked + ", inputtime="
					+ inputtime + "]";
		}

	}
}
