/*
 * Supplies image pages for the banner pager from a list of focus pictures, repeating them
 * endlessly by reporting a very large count and mapping each page position to a list index with
 * modulo. Each page is a fresh ImageView whose click opens either the game details screen or a web
 * screen, chosen by the picture's link. setPrimaryItem reports the current picture to an
 * OnDataChangedListener, which HeadFlowView uses for its caption and indicator.
 */
package com.zenvono.game.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.game.GameWebActivity;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.helper.entity.FocusPics;
import com.game.alarm.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderViewPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Starts empty; setData fills it in place, while setList replaces it with the caller's list.
     */
    private List<FocusPics.FocusPic> list = new ArrayList<FocusPics.FocusPic>();
    public OnDataChangedListener onDataChangedListener;

    public interface OnDataChangedListener {
        public void onDataChanged(FocusPics.FocusPic pic, int count, int index);

    }

    public HeaderViewPagerAdapter(Context mContext) {
        super();
        this.context = mContext;
    }

    @Override
    public int getCount() {
        // With no or one picture the count is exact, so a single picture does not loop; two or
        // more report Integer.MAX_VALUE pages.
        return list.size() == 0 || list.size() == 1 ? list.size() : Integer.MAX_VALUE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (list != null) {
            // Page positions wrap onto the list, e.g. with 3 pictures page 7 shows picture 1.
            view = getView(context, list.get(position % list.size()), position % list.size());
        }
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        LogUtil.d("yeying", "setPrimaryItem " + position);
        // The pager can call this many times for the same page, so the listener should tolerate
        // repeated calls; nothing is reported for an empty list.
        if (onDataChangedListener != null) {
            if (list.size() != 0) {
                onDataChangedListener.onDataChanged(list.get(position % list.size()), list.size(), position % list.size());
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.d("yeying", "destroyItem  " + position);

        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    /**
     * Keeps the given list itself; later changes to it show up in this adapter.
     */
    public void setList(List<FocusPics.FocusPic> list) {
        this.list = list;
    }

    public List<FocusPics.FocusPic> getList() {
        return list;
    }

    public OnDataChangedListener getOnDataChangedListener() {
        return onDataChangedListener;
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Copies into the adapter's own list; a null list leaves the current pictures unchanged.
     */
    public void setData(List<FocusPics.FocusPic> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
        }
    }

    public View getView(final Context context, FocusPics.FocusPic item, int index) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The list index, not the page position, is stored so the click handler can look the
        // picture up directly.
        imageView.setTag(index);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture is looked up when clicked, so it reflects the list at click time.
                fromType(getList().get((Integer) v.getTag()));
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        ImageLoader4nostra13.getInstance().displayImage(item.thumb, imageView, R.color.default_bg);
        return imageView;
    }

    private void fromType(FocusPics.FocusPic focusPic) {
        // Uri.parse takes the link as it is, so a link with a space or another illegal character
        // still opens.
        Uri uri = Uri.parse(focusPic.linked);
        // Links containing "local" open the details screen; all others go to the web screen with
        // the parsed link.
        if (focusPic.linked.contains("local")) {
            String path = uri.getPath();
            String gameid = null;
            if (!TextUtils.isEmpty(path)) {
                // The game id is the link path with every slash removed, e.g. path "/123" gives
                // "123"; an empty path leaves it null.
                gameid = path.replace("/", "");
            }
            LogUtil.d("gameid", gameid);
            Intent intent = new Intent(context, GameDetailsActivity.class);
            intent.putExtra("gameId", gameid);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, GameWebActivity.class);
            intent.putExtra("url", uri.toString());
            context.startActivity(intent);
        }
    }

}
