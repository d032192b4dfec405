/*
 * Holds a list of news summaries, each a flat record of public string fields; the outer toString
 * prints the list through each item's own toString.
 */
package com.zenvono.helper.entity;

import java.util.List;

public class NewsInfos {
	public List<NewsInfo> list;

	@Override
	public String toString() {
		return "NewsInfos [list=" + list + "]";
	}

	public static class NewsInfo {
		public String id;
		public String catname;
		public String title;
		public String thumb;
		public String description;
		public String time;
		public String url;
		public String flag;

		@Override
		public String toString() {
			return "NewsInfo [id=" + id + ", catname=" + catname + ", title="
					+ title + ", thumb=" + thumb + ", description="
					+ description + ", time=" + time + ", url=" + url
					+ ", flag=" + flag + "]";
		}
		

	}
}
