package com.zenvono.helper.entity;

import java.util.List;

/**
 * 轮播图的条目
 * <p>
 * 
 * {"list":
 * [ {
 * "id": "173", "title": "超强经济策略对战，自由创建势力联盟",
 * "thumb":"...",
 * "inputtime": "1430841873" }, 
 * {"id": "174", "title":"超强经济策略对战，自由创建势力联盟",
 * "thumb":"...",
 * "inputtime": "1430841780" }, 
 * {"id": "175", "title":"超强经济策略对战，自由创建势力联盟",
 * "thumb":"...",
 * "inputtime": "1430840493" } ] }
 */

public class FocusPics {
	public List<FocusPic> list;
	

	@Override
	public String toString() {
		return "FocusPics [list=" + list + "]";
	}


	/**
	 * One carousel entry. linked is its jump target. toString leaves out url and linked.
	 */
	public static class FocusPic {
		public String id;
		public String title;
		public String thumb;
		public String inputtime;
		public String url;
		//跳转链接
		public String linked;
		@Override
		public String toString() {
			return "FocusPic [id=" + id + ", title=" + title + ", thumb="
					+ thumb + ", inputtime=" + inputtime + "]";
		}

		
	}
}
