/*
 * Plain data holder for one news article and the game linked to it, with public fields set
 * directly by whatever fills them; the nested game type can turn itself into a Game4DB.
 */
package com.zenvono.helper.entity;

public class NewsDetail {
	public String content;
	public String time;
	public String title;
	public String url;
	public RelationGame relation_game;
	

	@Override
	public String toString() {
		// The text leaves out url, so two articles that differ only in url print the same.
		return "NewsDetail [title=" + title + ", time=" + time + ", content="
				+ content + ", relation_game=" + relation_game + "]";
	}



	public static class RelationGame {
		public String id;
		public String title;
		public String version;
		public String picurl;
		public String androiddownload;
		public String iosdownload;
		public String content;
		public String size;
		public String good;
		public String bad;
		public int downloads;
		
		

		@Override
		public String toString() {
			return "RelationGame [id=" + id + ", title=" + title + ", version="
					+ version + ", picurl=" + picurl + ", androiddownload="
					+ androiddownload + ", iosdownload=" + iosdownload
					+ ", content=" + content + ", size=" + size + ", good="
					+ good + ", bad=" + bad + ", downloads=" + downloads + "]";
		}

		/**
		 * Builds a new Game4DB by copying this record's fields one by one; good and bad are not
		 * carried over.
		 */
		public Game4DB getGame4DB(){
			Game4DB game = new Game4DB();
			game.id = id;
			game.title = title;
			game.version = version;
			game.picurl = picurl;
			game.androiddownload = androiddownload;
			game.iosdownload = iosdownload;
			game.content = content;
			game.size = size;
			game.downloads = downloads;
			return game;
		}
		
	}
}
