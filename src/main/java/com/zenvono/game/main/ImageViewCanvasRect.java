/*
 * Draws a horizontal row of small squares, vertically centred and ending 10dp from the right edge,
 * as a position indicator for the focus pictures. setData supplies the number of squares and the
 * highlighted index. On each draw the square at that index is filled with the green paint, the
 * others with the main background paint, and then the image is drawn over them.
 */
package com.zenvono.game.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.game.alarm.R;

/**
 * 持有多个矩形的view,用于显示focuspic的位置
 */
public class ImageViewCanvasRect extends ImageView {

	// 矩形的大小
	public static int rect_length =  12;
	Paint greenPaint;
	Paint whitePaint;
	private int size;
	private int pos;
	private int width;
	private int height;

	public ImageViewCanvasRect(Context context) {
		super(context);
		init();
	}

	public ImageViewCanvasRect(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		greenPaint = new Paint();
		whitePaint = new Paint();

		greenPaint.setAntiAlias(true); // 设置抗锯齿
		greenPaint.setColor(getResources().getColor(R.color.green_bg)); // 设置颜色
		greenPaint.setStrokeWidth(5f);

		whitePaint.setAntiAlias(true);
		whitePaint.setColor(getResources().getColor(R.color.main_bg));
		whitePaint.setStrokeWidth(5f);
	}

	@Override
	public void draw(Canvas canvas) {
		// Recomputed on every draw as 7dp in pixels. Because the field is static, the value is
		// shared by all instances.
		rect_length = PhoneUtil.dip2px(getContext(), 7);
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		width = this.getWidth();		
		height=this.getHeight();
		LogUtil.d("yeying", " " + this.getHeight() + " " + this.getWidth()+" "+location[0]+" "+location[1]);
		// Centres the squares vertically: the top edge sits half a square above the view's
		// midline.
		int top = height / 2 - rect_length / 2 ;
		
		// x-centre of the square at index 0, which is the rightmost one.
		int right = width -PhoneUtil.dip2px(getContext(), 10);
		
		for (int i = size - 1; i >= 0; i--) {
			// Index grows leftwards with a pitch of two square widths. With rect_length 14px and
			// right 300, index 0 is centred at 300 and index 1 at 272, leaving a one-square gap.
			int x = right - i * 2 * rect_length;
			Rect rect = new Rect(x - rect_length / 2, top, x + rect_length / 2, top+rect_length);
			if (i == pos) {
				canvas.drawRect(rect, greenPaint);
			} else {
				canvas.drawRect(rect, whitePaint);
			}
		}
		// Called after the squares, so the ImageView's own content is painted on top of them.
		super.draw(canvas);
	}

	/**
	 * 设置数据，当前显示第几个矩形，矩形的总数
	 * 
	 * @param pos
	 * @param size
	 */
	public void setData(int pos, int size) {
		this.pos = pos;
		this.size = size;
	}

}
