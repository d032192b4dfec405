/*
 * Shows gift entries in a list and opens a detail screen when one is tapped. The host passes the
 * list through setData and may set relationGame, a shared game record that supplies the picture,
 * game name and game id when an entry lacks its own. getView binds each row through a cached
 * ViewHolder. onItemClick reads the same list, using the row id as the index, to build the intent
 * extras.
 */
package com.zenvono.helper.gift;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.app.CountUtils;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.entity.Gift;
import com.zenvono.helper.entity.GiftInfo;
import com.zenvono.helper.gift.detail.GiftDetailActivity;
import com.game.alarm.R;

import java.util.List;

/**
 * 礼包列表的适配器
 */
public class GiftAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Its context also supplies the green colour resource and starts the detail activity.
	 */
	private LayoutInflater layoutInflater = null;
	private List<Gift> gifts=null;

	public GiftInfo.RelationGame relationGame;

	public GiftAdapter(LayoutInflater layoutInflater) {
		this.layoutInflater = layoutInflater;
	}

	/**
	 * Stores the reference as given; the caller then calls notifyDataSetChanged so the list
	 * redraws.
	 */
	public void setData(List<Gift> gifts){
		this.gifts=gifts;
	}

	@Override
	public int getCount() {
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, which onItemClick relies on to index the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated and its child views are cached in a holder stored as the view tag.
		// A recycled row reuses that holder, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_fragment_gift, null, false);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_remain = (TextView) convertView.findViewById(R.id.tv_remain);
			vh.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			vh.tv_gift = (TextView) convertView.findViewById(R.id.tv_gift);
			convertView.setTag(vh);
		}
		if (vh == null) {
			vh = (ViewHolder) convertView.getTag();
		}
		if(gifts!=null&&gifts.size()>=position){
			Gift gift=gifts.get(position);
			String image=gift.picurl;
			// An empty gift picture falls back to the related game's picture, and the default
			// background colour is the placeholder.
			if(TextUtils.isEmpty(image)&&relationGame!=null){
				image=relationGame.picurl;
			}
			ImageLoader4nostra13.getInstance().displayImage(image, vh.iv, R.color.default_bg);

			String gameName=gift.gamename;
			// Only a null game name falls back; an empty string is kept and then ignored when the
			// content text is built.
			if(gift.gamename==null&&relationGame!=null){
				gameName=relationGame.gamename;
			}

			String giftName=gift.title;
			// When the title is null and a related game is set, the gift's haoname is used
			// instead. Without a related game the name stays null.
			if(gift.title==null&&relationGame!=null){
				giftName=gift.haoname;
			}

			// The game name and gift name are joined without a separator and cut to the first 10
			// characters, so a 14-character join shows only 10.
			String content=TextUtils.isEmpty(gameName)?giftName:gameName+giftName;
			if(!TextUtils.isEmpty(content)&&content.length()>10){
				content=content.substring(0,10);
			}
			vh.tv_content.setText(content);

			vh.tv_remain.setText(getRemainString(gift.total, gift.remain));

			// An amount of 0 shows the free label; otherwise the amount comes before the coin
			// label, so 5 gives "5锋币领取".
			vh.tv_amount.setText(gift.amount==0?"免费领取":gift.amount+"锋币领取");
			// The extra line is hidden when empty and made visible again otherwise, because a
			// recycled row may carry the other state.
			if(TextUtils.isEmpty(gift.gift)){
				vh.tv_gift.setVisibility(View.GONE);
			}else{
				vh.tv_gift.setVisibility(View.VISIBLE);
				vh.tv_gift.setText(gift.gift);
			}
		}

		return convertView;
	}

	/**
	 * Builds the ratio text followed by " 剩余" and colours only the ratio. It is red when remain is
	 * under half of total, using integer division: total 9 gives a threshold of 4, so remain 3 is
	 * red and 4 is green.
	 */
	private SpannableStringBuilder getRemainString(int total, int remain) {
		String ratio = CountUtils.getRatio(total, remain);
		int color=remain < total / 2 ? Color.RED : layoutInflater.getContext().getResources().getColor(R.color.green_bg);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ratio + " 剩余");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		spannableStringBuilder.setSpan(colorSpan, 0, ratio.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableStringBuilder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(layoutInflater.getContext(), GiftDetailActivity.class);
		// Returns without navigating when id falls outside the list; id equals the position given
		// by getItemId.
		if (id < 0 || gifts == null || id >= gifts.size())
			return;
		int haoid=gifts.get((int)id).id;
		// An id of 0 falls back to parsing the entry's haoid string as an integer.
		if (haoid == 0){
			haoid=Integer.valueOf(gifts.get((int)id).haoid);
		}
		String gameid=gifts.get((int)id).gameid;
		// An entry without a game id takes the related game's id, which the fragment may have
		// overwritten with its own argument.
		if(TextUtils.isEmpty(gameid)&&relationGame!=null){
			gameid=relationGame.gameid;
		}
		LogUtil.d("gameid", "gameid "+gameid);
		intent.putExtra("id", haoid);
		intent.putExtra("gameid",gameid);
		layoutInflater.getContext().startActivity(intent);
	}

	private static class ViewHolder {
		public ImageView iv = null;
		public TextView tv_content = null, tv_remain = null, tv_amount = null,tv_gift=null;
	}
}
