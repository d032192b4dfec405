/*
 * Binds a list of Game4DB records to list rows, labelling each row's button from the game's
 * download status and routing a tap on the button group to the matching DownloadManager action:
 * enqueue, pause, cancel, install or launch. getView fills a ViewHolder per row and records it in
 * notifyMap under the game id, so other code can reach a visible row without a full rebind. Taps
 * on the whole row go through onItemClick and open the details screen for that game. setGames must
 * be called before the list asks for views, and isHotOpen switches the second and third lines
 * between open-time and download-count layouts.
 */
package com.zenvono.game.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.zenvono.app.CountUtils;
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

public class GameListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Cached child views of one inflated row, stored as the row's tag so recycled rows skip
	 * findViewById; gameId and position record what the row last showed.
	 */
	public static class ViewHolder {
		public String gameId;
		public int position;
		public ImageView icon = null;
		public TextView btn = null;
		public TextView tv_name;
		public TextView tv_downloads;
		public TextView tv_game_size;
		public TextView tv_content;
		public View rootView;
		public ProgressBar progressBar;
		public RelativeLayout group_btn;
	}
	
	private LayoutInflater layoutInflater;
	private DownloadManager mdm;

	/**
	 * Game id to the holder that last displayed it; recycled rows can sit under several ids, so a
	 * user should check holder.gameId matches before updating a row from here.
	 */
	public Map<String, ViewHolder> notifyMap = new HashMap<String, ViewHolder>();
	private List<Game4DB> games;
	private Context context;
	/**
	 * Layout inflated for new rows; it must contain every id looked up in getView, and a change
	 * only affects rows inflated afterwards.
	 */
	private int defaultLayout = R.layout.item_child_fragment_main;
    /**
     * When true, rows show the open time instead of the download count and put the size after the
     * content text instead of in its own view.
     */
    public boolean isHotOpen =false;
	
	public GameListAdapter(LayoutInflater inflater) {
		layoutInflater = inflater;
		mdm = DownloadManager.getInstance(layoutInflater.getContext());
		context=layoutInflater.getContext();
	}

	/**
	 * Controls whether getView attaches this adapter as the button group's click listener.
	 */
	private boolean isEnableDownloadButton=true;
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before setGames.
		int count = this.games == null ? 0 : this.games.size();
		LogUtil.d("nets", "adapter inner getCount  " + count + "");
		return count;
	}

	@Override
	public Game4DB getItem(int position) {
		// No range or null check; the caller must pass a position below getCount.
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the index into games, which onItemClick relies on.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row gets its holder built here; a recycled row takes the holder
		// from its tag below.
		if (convertView == null) {
			convertView = layoutInflater.inflate(defaultLayout, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_downloads = (TextView) convertView
					.findViewById(R.id.tv_downloads);
			holder.tv_game_size = (TextView) convertView
					.findViewById(R.id.tv_game_size);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.btn = (TextView) convertView.findViewById(R.id.btn);
			holder.rootView = convertView;
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.group_btn = (RelativeLayout) convertView.findViewById(R.id.btn_group);
			convertView.setTag(holder);
		}
		if (holder == null) {
			holder = (ViewHolder) convertView.getTag();
		}
		
	    Game4DB aGame = games.get(position);
		if (aGame != null) {
			// A game with no download link is forced to FORESHOW, which changes the model itself,
			// so onClick later finds no branch for it.
			if(TextUtils.isEmpty(aGame.androiddownload)){
				aGame.status = Status.FORESHOW;
			}
			// Each case sets background, text, text colour, progress visibility and enabled state;
			// an unlisted status changes none of them and keeps what a recycled row showed.
			switch (aGame.status) {
			case Status.BEGIN:
				holder.btn.setBackgroundResource(R.color.green_bg);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("下载");
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.DOWNLOADING:
				// While downloading the button has no background and shows the percentage, e.g.
				// precent 42 gives "42%" and a bar at 42.
				holder.btn.setBackgroundResource(android.R.color.transparent);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText(aGame.precent + "%");
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(aGame.precent);
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.PAUSEING:
				holder.btn.setBackgroundResource(R.color.child_title2);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("继续");
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(aGame.precent);
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.COMPLETE:
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.btn.setBackgroundResource(R.color.green_bg);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("安装");
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.INSTALLING:
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.btn.setBackgroundResource(R.color.green_bg);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("读取");
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.NEED_UPDATA:
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.btn.setBackgroundResource(R.color.green_bg);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("更新");
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.INSTALLED:
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.btn.setBackgroundResource(R.color.green_bg);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("运行");
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.WAITING_IN_QUEUE:
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.btn.setBackgroundResource(R.color.green_bg);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("等待");
				holder.btn.setTextColor(context.getResources().getColor(R.color.white_bg));
				holder.group_btn.setEnabled(true);
				break;
			case Status.FORESHOW:
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.btn.setBackgroundResource(R.color.child_title2);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("预告");
				holder.btn.setTextColor(context.getResources().getColor(R.color.main_bg));
				// The only state that disables the group, so a preview game can't be tapped into a
				// download action.
				holder.group_btn.setEnabled(false);
				break;
			default:
				break;
			}

			holder.tv_name.setText(aGame.title);
			if(isHotOpen){
				// An empty kftime clears the view so a recycled row doesn't keep another game's
				// date.
				if(!TextUtils.isEmpty(aGame.kftime)){
					holder.tv_downloads.setText(CountUtils.getSpecificDate(aGame.kftime));	
				}else{
					holder.tv_downloads.setText("");
				}
			}else{
				holder.tv_downloads.setText(String.valueOf(aGame.downloads) + "次下载");
			}
			
			String size="";
	        if(!TextUtils.isEmpty(aGame.size)){
	        	size=aGame.size;
	        }
	        // In hot mode tv_game_size is not written at all; the size moves into the content line
	        // below.
	        if(!isHotOpen){
				if(!TextUtils.isEmpty(size)){
					// The size string is shown with a unit appended, e.g. "12.5" becomes "12.5
					// MB"; empty size clears the view.
					holder.tv_game_size.setText(size+" MB");
				}else{
					holder.tv_game_size.setText("");
				}				
	        }
	        
			if(isHotOpen&&!TextUtils.isEmpty(size)){
				// Hot mode joins content and size with three spaces, e.g. "Fun game   12.5 MB".
				holder.tv_content.setText(aGame.content+"   "+size+" MB");
			}else{
				holder.tv_content.setText(aGame.content);
			}
			ImageLoader4nostra13.getInstance().displayImage(aGame.picurl,
					holder.icon, R.color.default_bg);
			// Registered on every bind, so the map always points at the newest holder shown for
			// this id.
			notifyMap.put(aGame.id, holder);
			holder.gameId = aGame.id;
			holder.position = position;
			// onClick reads this tag to find the game, so it must be refreshed on each bind of a
			// recycled row.
			holder.group_btn.setTag(position);
			// Only ever attaches the listener; a recycled row that got it earlier keeps it even if
			// the flag is later false.
			if(isEnableDownloadButton){
				holder.group_btn.setOnClickListener(this);
			}
		}
		return convertView;
	}

	public int getDefaultLayout() {
		return defaultLayout;
	}

	public void setDefaultLayout(int defaultLayout) {
		this.defaultLayout = defaultLayout;
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.d("chekErr", "gameListAdapter onClick");
		// The tag is the row position set in getView; the status is read at click time, not from
		// the label shown.
		int position = (Integer) v.getTag();
		Game4DB aGame = games.get(position);
		if(aGame!=null){
			switch (games.get(position).status) {
			case Status.NEED_UPDATA:				
				// Update, start and resume all enqueue the game; the label changes to the queued
				// text only if addTask reports success, before any rebind.
				if(mdm.addTask(aGame)){
					((TextView) v.findViewById(R.id.btn)).setText("队列中");
				}
				break;
			case Status.BEGIN:				
				if(mdm.addTask(aGame)){
					((TextView) v.findViewById(R.id.btn)).setText("队列中");
				}
				break;
			case Status.DOWNLOADING:
				mdm.pauseTask(aGame);
				break;
			case Status.PAUSEING:
				if(mdm.addTask(aGame)){
					((TextView) v.findViewById(R.id.btn)).setText("队列中");
				}
				break;
			case Status.COMPLETE:
				// The game id is recorded on the application before the install starts.
				ZenvoNoApplication.getApplication().setInstallingGameId(aGame.id);
				// The APK is expected in the download directory under a file named by the game id.
				AppUtil.installApk(layoutInflater.getContext(), new File(AppUtil.getDownloadPath(), aGame.id));
				break;
			case Status.INSTALLED:
				AppUtil.playGame(layoutInflater.getContext(), aGame.packageName);
				break;
			case Status.WAITING_IN_QUEUE:
				// Tapping a queued game removes it from the queue.
				mdm.cancelTask(aGame);
				break;
			default:
				break;
			}
		}
	}

	public List<Game4DB> getGames() {
		return games;
	}

	/**
	 * Keeps the caller's list itself, not a copy; the view refreshes only after
	 * notifyDataSetChanged.
	 */
	public void setGames(List<Game4DB> games) {
		this.games = games;
	}

	public boolean isEnableDownloadButton() {
		return isEnableDownloadButton;
	}

	public void setEnableDownloadButton(boolean isEnableDownloadButton) {
		this.isEnableDownloadButton = isEnableDownloadButton;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the id rather than position; in a ListView with header rows the id stays the index
		// into games, and header rows give a negative id, which is skipped.
		if(id>=0&&games!=null&&games.size()>id){
			 String gameId = getItem((int)id).id;
			 Intent intent = new Intent(layoutInflater.getContext(),GameDetailsActivity.class);
			 intent.putExtra("gameId", gameId);
			 layoutInflater.getContext().startActivity(intent);
		}
		
	}
}
