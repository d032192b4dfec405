/*
 * Draws coin games from a list that the fragment passes in by reference, setting each row's button
 * text and progress bar from its download status. Button taps go to the DownloadManager, or to
 * install or launch, depending on the status, and a tap on a row opens the game details page.
 * notifyMap links each game id to the holder last bound for it, so other code can redraw a single
 * row.
 */
package com.zenvono.helper.gain;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.ZenvoNoApplication;
import com.zenvono.app.AppUtil;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.entity.Game4DB;
import com.game.alarm.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赚金币的listview adapter
 */
public class GainGameAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private Context mContext;
	private DownloadManager mdm;
	/**
	 * Entries are never removed, so after views are recycled one holder can sit under several ids;
	 * callers compare holder.gameId and position before using one.
	 */
	public Map<String, ViewHolder> notifyMap = new HashMap<String, ViewHolder>();
	private List<Game4DB> list;

	public GainGameAdapter(Context context, LayoutInflater inflater) {
		this.inflater = inflater;
		mContext = context;
		mdm = DownloadManager.getInstance(mContext);
	}

	/**
	 * Returns the adapter's own list, so changes made to it by a caller are changes to the
	 * adapter's data.
	 */
	public List<Game4DB> getList() {
		return list;
	}

	public void setList(List<Game4DB> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Game4DB getItem(int position) {
		// getCount treats a null list as empty, but this method needs a list to be set.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A holder is made only when a new view is inflated; recycled views get theirs back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_fragment_gain, parent,
					false);
			viewholder = new ViewHolder();
			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewholder.tv_downloads = (TextView) convertView
					.findViewById(R.id.tv_downloads);
			viewholder.tv_game_size = (TextView) convertView
					.findViewById(R.id.tv_game_size);
			viewholder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewholder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewholder.btn = (TextView) convertView.findViewById(R.id.btn);
			viewholder.rootView = convertView;
			viewholder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			viewholder.group_btn = (RelativeLayout) convertView
					.findViewById(R.id.btn_group);
			viewholder.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			
			convertView.setTag(viewholder);
		}
		if (viewholder == null)
			viewholder = (ViewHolder) convertView.getTag();
		final Game4DB gameDraw = list.get(position);
		if (gameDraw != null) {
			// A status not listed here, such as INSTALLING is not but any other value would be,
			// leaves the button and bar as the recycled view last had them; INSTALLING itself is
			// matched below.
			switch (gameDraw.status) {
			case Status.BEGIN:
				viewholder.btn.setBackgroundResource(R.color.green_bg);
				viewholder.btn.setVisibility(View.VISIBLE);
				viewholder.btn.setText("下载");
				viewholder.progressBar.setVisibility(View.INVISIBLE);
				break;
			case Status.DOWNLOADING:
				viewholder.btn.setBackgroundResource(android.R.color.transparent);
				viewholder.btn.setVisibility(View.VISIBLE);
				// The same precent value sets both the label text and the bar's progress.
				viewholder.btn.setText(gameDraw.precent + "%");
				viewholder.progressBar.setVisibility(View.VISIBLE);
				viewholder.progressBar.setProgress(gameDraw.precent);
				break;
			case Status.PAUSEING:
				viewholder.btn.setBackgroundResource(android.R.color.transparent);
				viewholder.btn.setVisibility(View.VISIBLE);
				viewholder.btn.setText("继续");
				viewholder.progressBar.setVisibility(View.VISIBLE);
				viewholder.progressBar.setProgress(gameDraw.precent);
				break;
			case Status.COMPLETE:
				viewholder.progressBar.setVisibility(View.INVISIBLE);
				viewholder.btn.setBackgroundResource(R.color.green_bg);
				viewholder.btn.setVisibility(View.VISIBLE);
				viewholder.btn.setText("安装");
				break;
			case Status.INSTALLING:
				viewholder.progressBar.setVisibility(View.INVISIBLE);
				viewholder.btn.setBackgroundResource(R.color.green_bg);
				viewholder.btn.setVisibility(View.VISIBLE);
				viewholder.btn.setText("读取");
				break;
			case Status.NEED_UPDATA:
				viewholder.progressBar.setVisibility(View.INVISIBLE);
				viewholder.btn.setBackgroundResource(R.color.green_bg);
				viewholder.btn.setVisibility(View.VISIBLE);
				viewholder.btn.setText("更新");
				break;
			case Status.INSTALLED:
				viewholder.progressBar.setVisibility(View.INVISIBLE);
				viewholder.btn.setBackgroundResource(R.color.green_bg);
				viewholder.btn.setVisibility(View.VISIBLE);
				viewholder.btn.setText("运行");
				break;
			case Status.WAITING_IN_QUEUE:
				viewholder.progressBar.setVisibility(View.INVISIBLE);
				viewholder.btn.setBackgroundResource(R.color.green_bg);
				viewholder.btn.setVisibility(View.VISIBLE);
				viewholder.btn.setText("等待");
				break;

			}
			viewholder.tv_name.setText(gameDraw.title);
			viewholder.tv_downloads.setText(gameDraw.amount_condition_name);
			viewholder.tv_content.setText(gameDraw.content);
			viewholder.tv_amount.setText("+"+gameDraw.amount);

			ImageLoader4nostra13.getInstance().displayImage(gameDraw.picurl,
					viewholder.icon,R.color.default_bg);
			// Storing the holder and its id and position here is what lets the fragment's update
			// handler find and check this row.
			notifyMap.put(gameDraw.id, viewholder);
			viewholder.gameId = gameDraw.id;
			viewholder.position = position;
			// The tag carries the row index to onClick.
			viewholder.group_btn.setTag(position);
			viewholder.group_btn.setOnClickListener(this);
		}
		return convertView;
	}

	

	@Override
	public void onClick(View v) {
		LogUtil.d("chekErr", "gameListAdapter onClick");
		int pos = (Integer) v.getTag();
		Game4DB game = list.get(pos);
		if (null != game) {
			switch (list.get(pos).status) {
			case Status.BEGIN:
				if (mdm.addTask(game))
					((TextView) v.findViewById(R.id.btn)).setText("队列中");

				break;
			case Status.DOWNLOADING:
				mdm.pauseTask(game);
				break;
			case Status.PAUSEING:
				if (mdm.addTask(game))
					((TextView) v.findViewById(R.id.btn)).setText("队列中");
				break;
			case Status.COMPLETE:
				// The id is recorded before the installer starts; the file is the one named by the
				// game id in the download folder.
				ZenvoNoApplication.getApplication().setInstallingGameId(game.id);
				AppUtil.installApk(mContext, new File(AppUtil
						.getDownloadPath(), game.id));
				break;
			case Status.WAITING_IN_QUEUE:
				mdm.cancelTask(game);
				break;
			case Status.INSTALLED:
				AppUtil.playGame(mContext, game.packageName);
				break;
			case Status.NEED_UPDATA:
				if (mdm.addTask(game))
					((TextView) v.findViewById(R.id.btn)).setText("队列中");
				break;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemId returns the position, and ListView passes the adapter's id here, so id is the
		// list index even when header views shift position.
		String gameId = getItem((int) id).id;
		Intent intent = new Intent(mContext,
				GameDetailsActivity.class);
		intent.putExtra("gameId", gameId);
		mContext.startActivity(intent);
	}

	/**
	 * The view fields are set once per inflated view; gameId and position change on each bind.
	 */
	public static class ViewHolder {
		public String gameId;
		public View rootView;
		public int position;
		public ImageView icon = null;
		public TextView tv_name;
		public TextView tv_downloads, btn, tv_game_size, tv_content,tv_amount;
		public ProgressBar progressBar;
		public RelativeLayout group_btn;
	}
}
