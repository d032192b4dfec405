/*
 * Fits a bitmap to a target window size. A source taller than the window's aspect ratio is
 * center-cropped vertically, then scaled to the exact window dimensions.
 */
package com.zenvono.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvono.framework.utils.LogUtil;

public class BitmapUtil {
	public static Bitmap transformInWidowWidth(Bitmap src, Context context,
			boolean recycle, float winWidth, float winHeight) {

		if (src == null) {
			return null;
		}

		float srcWidth = src.getWidth();
		float srcHeight = src.getHeight();

		// 如果原始图片宽高比大于  手机屏幕宽高比
		// 则裁剪图片 对于原始图片，高有一部分没显示出来
		float pW = srcWidth;
		// pH is the height matching the window aspect at full source width, e.g. 1080 wide into
		// 720x1280 gives 1920.
		float pH = pW * winHeight / winWidth;

		Bitmap dst = null;
		if (!src.isRecycled()) {
			// Cropping starts (srcHeight - pH) / 2 from the top, e.g. 240 for a 2400-high source;
			// shorter sources are simply stretched.
			if (pH < srcHeight) {
				
				//裁剪图片
				dst = Bitmap.createBitmap(src, 0,
						(int) ((srcHeight - pH) / 2), (int) pW, (int) pH);

				// 缩放后的裁剪图片
				dst = Bitmap.createScaledBitmap(dst, (int) winWidth,
						(int) winHeight, false);
			} else { 
				
				//由于原始图片的高度没超过屏幕，简单缩放即可
				dst = Bitmap.createScaledBitmap(src, (int) winWidth,
						(int) winHeight, false);
			}
			
			LogUtil.d("bigmap", "winWidth " + winWidth + "winHeight " + winHeight);
			LogUtil.d("bigmap", "des wid " + dst.getWidth() + "des hei" + dst.getHeight());

		}

		// The source is recycled only when it is not itself the returned bitmap.
		if (recycle && dst != src) {
			src.recycle();
		}

		return dst;
	}
}
