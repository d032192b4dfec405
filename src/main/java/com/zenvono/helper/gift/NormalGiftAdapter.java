/*
 * Binds a list of Gift records to list rows and reacts to taps on those rows. setData supplies the
 * list and setDefault_layout picks the row layout. The chosen layout also decides what the third
 * text view shows and what a tap does. With the default layout, a tap opens a dialog showing the
 * gift's hao_content. With any other layout, a tap starts WeedOutGiftActivity for that gift. Taps
 * arrive through onItemClick, so the adapter also serves as the list's item click listener.
 */
package com.zenvono.helper.gift;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.app.AppUtil;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.entity.Gift;
import com.zenvono.helper.gift.detail.WeedOutGiftActivity;
import com.game.alarm.R;

import java.util.List;

public class NormalGiftAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

    /**
     * Held by reference, and setData calls no notifyDataSetChanged, so callers refresh the list
     * themselves after replacing it.
     */
    private List<Gift> gifts;
    private LayoutInflater layoutInflater;
    /**
     * Layout resource used for new rows; getView and onItemClick compare it with item_custom_gift
     * to choose the text and the tap behaviour.
     */
    private int default_layout = R.layout.item_custom_gift;
    private AlertDialog alertDialog;
    public NormalGiftAdapter(LayoutInflater layoutInflater) {
       this.layoutInflater = layoutInflater;
    }

    public  void  setData(List<Gift> gifts)
    {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows before setData is called.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return gifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, and onItemClick uses it as the index into gifts.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Only fresh rows are inflated, with their child views cached in a ViewHolder tag;
        // recycled rows read that tag back below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(default_layout,null,false);
            vh = new ViewHolder();
            vh.iv = (ImageView) convertView.findViewById(R.id.icon);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tv_remain_time = (TextView) convertView.findViewById(R.id.tv_remain_time);
            convertView.setTag(vh);
        }
        if (vh == null){
            vh = (ViewHolder) convertView.getTag();
        }
        if (gifts != null && gifts.size() >= position){
            Gift  gift = gifts.get(position);
            ImageLoader4nostra13.getInstance().displayImage(gift.picurl, vh.iv, R.color.default_bg);
            vh.tv_content.setText(gift.title);
            vh.tv_name.setText( gift.gamename);
            // The default layout shows getdate, and any other layout shows a fixed label followed
            // by the gift's total.
            if(default_layout == R.layout.item_custom_gift){
                vh.tv_remain_time.setText(gift.getdate);
            }else{
                vh.tv_remain_time.setText("总礼包数 ："+ gift.total);
            }

        }
        return convertView;
    }

    public int getDefault_layout() {
        return default_layout;
    }

    /**
     * Rows already inflated keep their old layout, because getView inflates only when convertView
     * is null.
     */
    public void setDefault_layout(int default_layout) {
        this.default_layout = default_layout;
    }

    private static class ViewHolder{
        public ImageView iv = null;
        public TextView tv_content;
        public TextView tv_name;
        public TextView tv_remain_time;
    }

    /**
     * The dialog is shown before its content view is set, and its children are then looked up
     * through its window; the field keeps the dialog so both click handlers can cancel it.
     */
    private void showGetGiftDialog(final String cardinfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(layoutInflater.getContext());
        alertDialog  = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(layoutInflater.inflate(R.layout.dialig_gift_get,null));
        TextView tv_gift_num = (TextView) alertDialog.getWindow().findViewById(R.id.tv_gift_num);
        tv_gift_num.setText(cardinfo);
        alertDialog.getWindow().findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the card text to AppUtil.copy, then closes the dialog.
                AppUtil.copy(cardinfo, layoutInflater.getContext());
                alertDialog.cancel();
            }
        });
        alertDialog.getWindow().findViewById(R.id.btn_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("checkclick","onItemClick " + id);
        // For example, with the default layout, tapping row 2 shows gifts.get(2).hao_content;
        // otherwise it starts the activity with that gift's id and gameid as extras.
        if(default_layout == R.layout.item_custom_gift){
            showGetGiftDialog(gifts.get((int)id).hao_content);
        }else{
            Intent intent = new Intent(layoutInflater.getContext(),WeedOutGiftActivity.class);
            intent.putExtra("id",gifts.get((int)id).id);
            intent.putExtra("gameid",gifts.get((int)id).gameid);
            layoutInflater.getContext().startActivity(intent);
        }
    }
}
