package com.zenvono.helper.db;

/**
 * Interface for dealing DB execution .
 * 
 */
public interface DBBase{
	
	/**
	 * Called on the main thread with a non-empty List<Game4DB>, never with null.
	 */
	public void handleResult(Object result) ;
}
