/*
 * Holds a list of short messages, each paired with a start time string.
 */
package com.zenvono.helper.entity;

import java.util.List;

public class SimpleNewses {
	public List<SimpleNews> list;
	
	public static class SimpleNews{
		public String starttime;
		public String message;
		
	}
}
