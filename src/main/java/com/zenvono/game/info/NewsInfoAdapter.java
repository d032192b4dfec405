/*
 * Supplies news rows to a list view. The owner hands in a list of news entries through setData,
 * and getView inflates a three-line row. Each new row keeps its text views in a ViewHolder stored
 * as the view's tag, so recycled rows skip the lookups. The row is then filled with the title, the
 * description and the formatted time.
 */
package com.zenvono.game.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.app.CountUtils;
import com.zenvono.helper.entity.NewsInfos;
import com.game.alarm.R;

import java.util.List;

public class NewsInfoAdapter extends BaseAdapter {
    private List<NewsInfos.NewsInfo> news;
    private LayoutInflater layoutInflater;

    public NewsInfoAdapter(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        // A null list, which is the state before setData is called, counts as zero rows.
        return news == null ? 0 : news.size();
    }

    @Override
    public NewsInfos.NewsInfo getItem(int i) {
        return news.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the index itself, so a click handler can pass it straight back into getItem.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(view==null){
            view =layoutInflater.inflate(R.layout.item_child_fragment_news, viewGroup,false);
            holder = new ViewHolder();
            holder.tv_top = (TextView) view.findViewById(R.id.top_title);
            holder.tv_middle = (TextView) view.findViewById(R.id.middle_title);
            holder.tv_bottom = (TextView) view.findViewById(R.id.bottom_title);
            view.setTag(holder);
        }
        // A recycled row arrives with its holder already stored as its tag, so only newly inflated
        // rows build one.
        if(holder==null) holder = (ViewHolder) view.getTag();
        NewsInfos.NewsInfo newsInfo = news.get(i);
        // A null entry leaves the row showing whatever text the recycled view last held.
        if(newsInfo!=null){
            holder.tv_top.setText(newsInfo.title);
            holder.tv_middle.setText(newsInfo.description);
            holder.tv_bottom.setText(CountUtils.getDate(newsInfo.time));
        }
        return view;
    }

    public void setData(List<NewsInfos.NewsInfo> data) {
        this.news = data;
    }

    private static class ViewHolder {
        public TextView tv_top;
        public TextView tv_middle;
        public TextView tv_bottom;
    }

}
