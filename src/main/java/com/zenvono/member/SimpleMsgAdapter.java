/*
 * Adapts a list of SimpleNews items into display-only rows showing each item's message and start
 * time. datas starts null and is set through setDatas. Callers then call notifyDataSetChanged, as
 * UserMsgActivity does.
 */
package com.zenvono.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.helper.entity.SimpleNewses;
import com.game.alarm.R;

import java.util.List;

public class SimpleMsgAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    Context context;

    public SimpleMsgAdapter(LayoutInflater layoutInflater, Context context) {
        this.layoutInflater = layoutInflater;
        this.context = context;
    }

    public List<SimpleNewses.SimpleNews> getDatas() {
        return datas;
    }

    public void setDatas(List<SimpleNewses.SimpleNews> datas) {
        this.datas = datas;
    }

    /**
     * Null until setDatas is called; getCount reports 0 and getItem returns null while it is null.
     */
    List<SimpleNewses.SimpleNews> datas;

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Object getItem(int i) {
        return datas == null ? null : datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row inflates its layout, builds its holder and tags it here; a recycled row reads
        // its holder back from the tag.
        ViewHolder viewHolder = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_child_fragment_news, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_top = (TextView) view.findViewById(R.id.top_title);
            viewHolder.tv_middle = (TextView) view.findViewById(R.id.middle_title);
            viewHolder.tv_bottom = (TextView) view.findViewById(R.id.bottom_title);
            view.setTag(viewHolder);
        }
        if (viewHolder == null) {
            viewHolder = (ViewHolder) view.getTag();
        }
        SimpleNewses.SimpleNews mSimpleNews = datas.get(i);
        // A null item leaves the recycled row's previous texts in place.
        if (mSimpleNews != null) {
            viewHolder.tv_top.setText(mSimpleNews.message);
            viewHolder.tv_bottom.setText(mSimpleNews.starttime + "");
        }
        return view;
    }

    private static class ViewHolder {
        public TextView tv_top;
        public TextView tv_middle;
        public TextView tv_bottom;

    }
}
