/*
 * Shows one picture full-screen from the ImageInfo in the "imageInfo" extra, and closes when the
 * picture is tapped. onCreate reads the extra and finds the image view. It then resizes that
 * view's parent with getImageSize and only afterwards passes the URL to the image loader. The box
 * comes from the stored pixel width and height, not from the bitmap that gets loaded.
 */
package com.zenvono.game.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.game.alarm.R;

public class GameBigPicActivity extends Activity implements View.OnClickListener {

	private ImageInfo imageInfo;
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_pic);
		this.imageInfo = (ImageInfo) getIntent().getSerializableExtra(
				"imageInfo");
		LogUtil.d("result", "imageInfo " + imageInfo.toString());
		iv = ((ImageView) findViewById(R.id.iv_pic));
		iv.setOnClickListener(this);
		// getImageSize reads both imageInfo and iv.getParent(), so it must run after both are
		// assigned.
		getImageSize();
		ImageLoader4nostra13.getInstance()
				.displayImage(imageInfo.pic_url, iv);
	}

	/**
	 * Example on a 1080x1920 screen (ratio 1.78). An 800x600 picture (ratio 0.75) takes the first
	 * branch and gets 980x735. A 600x1800 picture (ratio 3) takes the second branch: height 1820,
	 * width 600*1820/1800 = 606.7, which the int casts cut to 606.
	 */
	private void getImageSize() {
		float screenRatio = ((float) PhoneUtil.screenHeight)
				/ PhoneUtil.screenWidth;
		float imageRatio = ((float) imageInfo.height) / imageInfo.width;
		LogUtil.d("result", "screenRatio " + screenRatio + "imageRatio "
				+ imageRatio);
		float iv_wid;
		float iv_hei;
		LogUtil.d("result", "imageInfo.height  " + imageInfo.height
				+ "imageInfo.width " + imageInfo.width);

		// Fit the image inside the screen with a 100px margin, keeping its aspect ratio
		if (screenRatio >= imageRatio) {
			iv_wid = PhoneUtil.screenWidth - 100;
			iv_hei = imageRatio * iv_wid;
		} else {
			iv_hei = PhoneUtil.screenHeight - 100;
			iv_wid = imageInfo.width * iv_hei / imageInfo.height;
		}
		ViewGroup vg = ((ViewGroup) iv.getParent());
		vg.getLayoutParams().width = (int) iv_wid;
		vg.getLayoutParams().height = (int) iv_hei;
		LogUtil.d("result", "iv_wid " + iv_wid + "iv_hei " + iv_hei);
		vg.requestLayout();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
