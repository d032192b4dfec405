/*
 * A banner layout that sizes its pager to screen width, wires a HeaderViewPagerAdapter to it and,
 * as each page becomes current, updates the caption text and the indicator view. Start and stop of
 * automatic paging are forwarded to the pager; setAdapter only takes effect after inflation has
 * found the pager.
 */
package com.zenvono.game.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.entity.FocusPics;
import com.game.alarm.R;

public class HeadFlowView extends LinearLayout {

    private TextView textView;
    public HeaderFlowViewPager headerFlowViewPager;
    private ImageViewCanvasRect imageViewCanvasRect;

    public HeadFlowView(Context context) {
        super(context);
    }

    public HeadFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.d("headerflow", "HeadFlowView  oncreate");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerFlowViewPager = (HeaderFlowViewPager) findViewById(R.id.pager);
        // Height is 200/720 of the screen width in integer math, e.g. a 1080 px wide screen gives
        // a 300 px tall pager.
        headerFlowViewPager.setLayoutParams(new LinearLayout.LayoutParams(PhoneUtil.screenWidth, PhoneUtil.screenWidth * 200 / 720));
        textView = (TextView) findViewById(R.id.flow_bottom_text);
        imageViewCanvasRect = (ImageViewCanvasRect) findViewById(R.id.imageViewCanvasRect);
    }

    public void setAdapter(final HeaderViewPagerAdapter adapter) {
        if (headerFlowViewPager != null) {
            headerFlowViewPager.setAdapter(adapter);
            // Called from the adapter's setPrimaryItem with the picture, picture count and its
            // index within the list.
            adapter.setOnDataChangedListener(new HeaderViewPagerAdapter.OnDataChangedListener() {
                @Override
                public void onDataChanged(FocusPics.FocusPic pic, int count, int index) {
                    // The index is mirrored before reaching the indicator, e.g. count 5 and index
                    // 0 becomes 4.
                    index = count - index - 1;
                    textView.setText(pic.title);
                    imageViewCanvasRect.setData(index, count);
                    imageViewCanvasRect.invalidate();
                }
            });
            // Starts far into the adapter's very large page range so there is room to swipe
            // backwards; a multiple of the list size lands on the first picture, e.g. 5 pictures
            // gives page 100.
            headerFlowViewPager.setCurrentItem(adapter.getList().size() * 20);
        }

    }

    public void setCurrentItem(int position) {
        headerFlowViewPager.setCurrentItem(position);
    }

    /**
     * Schedules automatic paging; it only runs when the adapter has more than one page.
     */
    public void startHeadFlowView() {
        headerFlowViewPager.startAutoFlow();
    }

    public void stopHeadFlowView() {
        headerFlowViewPager.stopAutoFlow();
    }


}
