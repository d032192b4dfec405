/*
 * Serializable pixel width, height and URL of a picture, carried as an intent extra to the
 * full-screen viewer.
 */
package com.zenvono.game.details;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int width;
	public int height;
	public String pic_url;
	@Override
	public String toString() {
		return "ImageInfo [width=" + width + ", height=" + height + ", pic_url="
				+ pic_url + "]";
	}

}
