/*
 * A looping banner pager that advances one page every timeSpace milliseconds through a Handler and
 * pauses while a finger is down. When it sits inside a PullToRefreshListView and a drag turns out
 * more vertical than horizontal, it keeps the gesture and hands the touch events on to that list,
 * replaying the cached down event first so the list sees a complete gesture. stop, scrollDown and
 * isBeingDragged carry that decision from onInterceptTouchEvent to onTouchEvent for the rest of
 * the gesture.
 */
package com.zenvono.game.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;

import com.zenvono.framework.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HeaderFlowViewPager extends ViewPager {

    private static float ration = 9 / (float) 16;// 宽高比
    /**
     * Delay between automatic page changes in milliseconds, 6000 by default.
     */
    private long timeSpace = 6 * 1000l;
    private float downX = 0, downY = 0;
    /**
     * True once the current gesture has been handed to the pull-to-refresh list; reset on each
     * down event.
     */
    private boolean stop = false;
    /**
     * True when the finger moved downward from the down point.
     */
    private boolean scrollDown = false;
    MotionEvent downEventCache;
    /**
     * Whether the pull-to-refresh list has accepted the downward drag; once true, events go
     * straight to its onTouchEvent.
     */
    boolean isBeingDragged = false;

    public HeaderFlowViewPager(Context context) {
        super(context);
    }

    public HeaderFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.d("headerflow", "HeaderFlowViewPager  oncreate");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        LogUtil.d("yeying", "onInterceptTouchEvent " + event.getAction());
        // With one picture there is nothing to page, so the default handling applies and the
        // parent may take the gesture.
        if (getAdapter() != null && getAdapter().getCount() == 1) {//只有一张图片
            return super.onInterceptTouchEvent(event);
        }

        // Stops ancestors from intercepting, so this view decides between horizontal paging and
        // passing the gesture on.
        getParent().requestDisallowInterceptTouchEvent(true);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.d("yeyingontouch", "onInterceptTouchEvent : MotionEvent.ACTION_DOWN");
            stop = false;
            downX = event.getX();
            downY = event.getY();
            // The framework recycles the event, so a copy is kept to replay the down event into
            // the pull-to-refresh list once the gesture turns out to be vertical.
            downEventCache = MotionEvent.obtain(event);

            return super.onInterceptTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            LogUtil.d("yeyingontouch", "onInterceptTouchEvent : MotionEvent.ACTION_MOVE");
            float moveX = event.getX();
            float moveY = event.getY();
            float offsetX = Math.abs(moveX - downX);
            float offsetY = Math.abs(moveY - downY);
            PullToRefreshListView pullToRefreshListView = getPullRefreshListView();
            ListView listView = getListView();
            // A move counts as vertical when its vertical distance from the down point exceeds the
            // horizontal one, e.g. dx 5 and dy 20.
            if (offsetY > offsetX && pullToRefreshListView != null) {
                setFocusable(false);
                setClickable(false);
                if (moveY - downY > 0) {
                    scrollDown = true;
                    isBeingDragged = false;

                } else {
                    scrollDown = false;

                }
                // The pull list never saw the down event because this view kept it, so the cached
                // copy is fed to it first.
                pullToRefreshListView.onInterceptTouchEvent(downEventCache);
                pullToRefreshListView.onTouchEvent(downEventCache);
                stop = true;
                // Returning true claims the gesture; later events of it arrive at onTouchEvent,
                // where stop routes them on.
                return true;
            } else {
                return super.onInterceptTouchEvent(event);
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (stop) {
            LogUtil.d("yeyingontouch", "onTouchEvent : onStop");
            PullToRefreshListView pullToRefreshListView = getPullRefreshListView();
            if (scrollDown && pullToRefreshListView != null) {//往下滑
                // Keeps asking the pull list whether to intercept until it starts its pull, then
                // sends all later events to its onTouchEvent.
                if (!isBeingDragged) {
                    isBeingDragged = pullToRefreshListView.onInterceptTouchEvent(ev);
                }
                if (isBeingDragged) {
                    pullToRefreshListView.onTouchEvent(ev);
                } else {
                    ListView listView = getListView();
                    pullToRefreshListView.onTouchEvent(ev);
                }
            } else {
            	
                ListView listView = getListView();
                pullToRefreshListView.onTouchEvent(ev);
            }
            return true;
        } else {
            LogUtil.d("yeyingontouch", "onTouchEvent : onTouchEvent");

            return super.onTouchEvent(ev);
        }
    }

    /**
     * Walks up the parent chain and returns the nearest PullToRefreshListView, or null if none
     * encloses this view.
     */
    private PullToRefreshListView getPullRefreshListView() {
        PullToRefreshListView pullToRefreshListView = null;
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof PullToRefreshListView) {
                pullToRefreshListView = (PullToRefreshListView) parent;
                break;
            }
            parent = parent.getParent();

        }
        return pullToRefreshListView;
    }

    /**
     * Walks up the parent chain the same way and returns the nearest ListView.
     */
    private ListView getListView() {
        ListView listView = null;
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ListView) {
                listView = (ListView) parent;
                break;
            }
            parent = parent.getParent();

        }
        return listView;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch pauses automatic paging; lifting the finger schedules the next page change
        // after a full interval.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopAutoFlow();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            autoHandler.sendEmptyMessageDelayed(0, timeSpace);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only changes the interval; messages already scheduled keep their old delay.
     */
    public void setAutoFlow(long time) {
        timeSpace = time;
    }

    /**
     * Created without a looper argument, so it runs on the thread that built the view.
     */
    private Handler autoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Clears any duplicate pending message before moving one page on and scheduling the
            // next, so only one timer chain runs.
            autoHandler.removeMessages(0);
            setCurrentItem(getCurrentItem() + 1);
            startAutoFlow();
        }

    };

    public void startAutoFlow() {
        // With zero or one page no message is scheduled, so nothing pages automatically.
        if (getAdapter() != null && getAdapter().getCount() > 1) {//图片只有一张，不需要滚动
            autoHandler.sendEmptyMessageDelayed(0, timeSpace);
        }

    }

    public void stopAutoFlow() {
        if (getAdapter() != null && getAdapter().getCount() > 1) {//图片只有一张，不需要滚动
            autoHandler.removeMessages(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Automatic paging stops when the view leaves the window and resumes when it is attached
        // again.
        if (timeSpace > 0) {
            stopAutoFlow();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        if (timeSpace > 0)
            startAutoFlow();
        super.onAttachedToWindow();
    }


}
