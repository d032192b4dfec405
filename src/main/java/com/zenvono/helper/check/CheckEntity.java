package com.zenvono.helper.check;

/**
 * One picture check: the tile images are api_url + sudoku_img + index (sudoku_len of them), the
 * prompt image is api_url + verify_img, and the answer is posted to the verify page + verify.
 */
public class CheckEntity {
	public String api_url;
	public String sudoku_img;
	public int sudoku_len;
	public String verify_img;
	public String verify;

	@Override
	public String toString() {
		return "CheckEntity [api_url=" + api_url + ", sudoku_img=" + sudoku_img + ", sudoku_len=" + sudoku_len
				+ ", verify_img=" + verify_img + ", verify=" + verify + "]";
	}
}
