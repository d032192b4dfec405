/*
 * Shows a list of download entries, one Game4DB row each, with a progress bar, sizes, status text
 * and an action button chosen by the entry's status. Rows are recycled through a ViewHolder kept
 * as the row view's tag; the holder records the row's current position and game id and is also
 * stored in notifyView under that id. A tap on a row acts on the entry's status, either through
 * DownloadManager (add, pause, cancel) or through AppUtil (install, launch), and a long press
 * opens a popup for deleting that one entry. Checked rows are tracked by position in checkedSet,
 * which deleteTask uses and then clears. Drawing a downloading, paused or completed row also
 * updates downloadingSet and asks a hosting DownloadActivity to refresh.
 */
package com.zenvono.helper.mine;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.app.AppUtil;
import com.zenvono.app.CountUtils;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.entity.Game4DB;
import com.game.alarm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载管理 Adapter
 *
 */
public class DownloadAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Positions, not game ids, whose checkbox is checked. onCheckedChanged fills it, getView reads
     * it to restore the box on recycled rows, and deleteTask resolves the positions against
     * game4dbs and then clears it.
     */
    public Set<Integer> checkedSet = new HashSet<>();

    /**
     * Positions whose most recent draw showed DOWNLOADING. They are added in that case and removed
     * when the row is drawn as paused or complete; other statuses leave the set as it is.
     */
    public Set<Integer> downloadingSet = new HashSet<>();

    /**
     * Maps a game id to the holder most recently bound to it, written on every getView. Keys are
     * never removed here, so one recycled holder can be stored under several ids.
     */
    public Map<String, ViewHolder> notifyView = new HashMap<>();

    List<Game4DB> game4dbs = new ArrayList<>();

    LayoutInflater layoutInflater;

    private Context mContext;

    /**
     * Taken once in the constructor; supplies download speed and handles add, pause, cancel and
     * delete.
     */
    private DownloadManager mdm;

    /**
     * 获取 Game4DBs
     *
     */
    public List<Game4DB> getGame4dbs() {
        return game4dbs;
    }

    /**
     * 设置 Game4DBs
     *
     */
    public void setGame4dbs(List<Game4DB> game4dbs) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // this adapter.
        this.game4dbs = game4dbs;
    }

    public DownloadAdapter(LayoutInflater layoutInflater, Context context) {
        super();
        this.layoutInflater = layoutInflater;
        this.mContext = context;
        // The manager comes from the inflater's context, not from the context argument.
        mdm = DownloadManager.getInstance(layoutInflater.getContext());
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return this.game4dbs == null ? 0 : this.game4dbs.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null; any other list throws from get for an out-of-range position.
        return this.game4dbs == null ? null : this.game4dbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d("anfan", "downloadAdapter is getView");
        ViewHolder vh = null;
        // Inflation and listener wiring happen only for fresh rows; this one adapter instance is
        // the click, long-click and checkbox listener for all of them.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.activity_download_item, null, false);
            vh = new ViewHolder();

            vh.tv_precent = (TextView) convertView.findViewById(R.id.tv_precent);
            vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            vh.tv_download_status = (TextView) convertView.findViewById(R.id.tv_download_status);
            vh.tv_offset = (TextView) convertView.findViewById(R.id.tv_offset);
            vh.tv_appname = (TextView) convertView.findViewById(R.id.tv_appname);
            vh.btn_download = (TextView) convertView.findViewById(R.id.btn_download);

            vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            vh.convertView = convertView;
            // The holder is stored as the tag so that onClick and onLongClick can read the row's
            // position later.
            convertView.setTag(vh);
            vh.checkBox.setOnCheckedChangeListener(this);
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        }
        // vh is still null only when convertView was a recycled row.
        if (vh == null) {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.position = position;
        // The tag must be set before setChecked below. The listener is already attached, so
        // setChecked can call onCheckedChanged, which reads this tag; with a stale tag it would
        // update the wrong position.
        vh.checkBox.setTag(position);
        Game4DB game4db = this.game4dbs.get(position);
        vh.checkBox.setChecked(this.checkedSet.contains(position));
        vh.gameId = game4db.id;
        // The put happens on every bind, so each id points to the holder that last showed it.
        notifyView.put(vh.gameId, vh);
        LogUtil.d("checkErr", "  -pos- " + position + "  -gameid-  " + game4db.id);
        ImageLoader4nostra13.getInstance().displayImage(game4db.picurl, vh.iv_icon, R.color.default_bg);
        vh.tv_appname.setText(game4db.title);
        String str_tv_status = null;
        String str_tv_down_status = null;
        // Each case sets both texts, the visibility of progress, percent and offset, and the
        // button background. A status with no case leaves both strings null, so the texts are set
        // to null.
        switch (game4db.status) {
            case Status.BEGIN:
                str_tv_status = mContext.getString(R.string.un_downloaded);
                str_tv_down_status = mContext.getString(R.string.download);
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.progressBar.setProgress(game4db.precent);
                vh.tv_offset.setVisibility(View.VISIBLE);
                // The offset is converted by CountUtils.getMb, while size is shown as stored, e.g.
                // "<converted offset> M / 120 M".
                vh.tv_offset.setText(CountUtils.getMb(game4db.offset) + " M / " + game4db.size + " M");
                vh.tv_precent.setVisibility(View.VISIBLE);
                vh.tv_precent.setText(game4db.precent + "%");
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_goto);
                break;
            case Status.DOWNLOADING:
                // The live speed for this id comes from the download manager and is shown with a
                // KB/S suffix in place of a status label.
                str_tv_status = this.mdm.getSpeedInTask(game4db.id) + " KB / S";
                str_tv_down_status = mContext.getString(R.string.pause);

                vh.progressBar.setVisibility(View.VISIBLE);
                vh.progressBar.setProgress(game4db.precent);
                vh.tv_offset.setVisibility(View.VISIBLE);
                vh.tv_offset.setText(CountUtils.getMb(game4db.offset) + " M / " + game4db.size + " M");
                vh.tv_precent.setVisibility(View.VISIBLE);
                vh.tv_precent.setText(game4db.precent + "%");
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_dark_pause);
                // The parent refresh runs on every draw of a downloading row, not only when the
                // set changes.
                this.downloadingSet.add(position);
                updataParent();
                break;
            // Paused rows keep the progress and size fields visible; the button shows the continue
            // icon.
            case Status.PAUSEING:
                str_tv_status = "已暂停";
                str_tv_down_status = mContext.getString(R.string.goon);
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.progressBar.setProgress(game4db.precent);
                vh.tv_offset.setVisibility(View.VISIBLE);
                vh.tv_precent.setVisibility(View.VISIBLE);
                vh.tv_precent.setText(game4db.precent + "%");
                vh.tv_offset.setText(CountUtils.getMb(game4db.offset) + " M / " + game4db.size + " M");
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_goto);
                this.downloadingSet.remove(position);
                updataParent();
                break;
            // A completed entry hides progress, percent and offset and offers install.
            case Status.COMPLETE:
                str_tv_down_status = mContext.getString(R.string.install);
                str_tv_status = mContext.getString(R.string.wait_install);
                vh.progressBar.setVisibility(View.INVISIBLE);
                vh.tv_precent.setVisibility(View.INVISIBLE);
                vh.tv_offset.setVisibility(View.INVISIBLE);
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_install);
                this.downloadingSet.remove(position);
                updataParent();
                break;
            // Installing rows still show progress and sizes, with the install icon.
            case Status.INSTALLING:
                str_tv_down_status = mContext.getString(R.string.installing);
                str_tv_status = mContext.getString(R.string.installing);
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.progressBar.setProgress(game4db.precent);
                vh.tv_offset.setVisibility(View.VISIBLE);
                vh.tv_offset.setText(CountUtils.getMb(game4db.offset) + " M / " + game4db.size + " M");
                vh.tv_precent.setVisibility(View.VISIBLE);
                vh.tv_precent.setText(game4db.precent + "%");
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_install);
                break;
            // An entry needing an update hides progress and reuses the update string for both
            // labels.
            case Status.NEED_UPDATA:
                str_tv_down_status = mContext.getString(R.string.update);
                str_tv_status = mContext.getString(R.string.update);
                vh.progressBar.setVisibility(View.INVISIBLE);
                vh.tv_offset.setVisibility(View.INVISIBLE);
                vh.tv_precent.setVisibility(View.INVISIBLE);
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_update);
                break;
            case Status.INSTALLED:
                str_tv_down_status = mContext.getString(R.string.play);
                str_tv_status = mContext.getString(R.string.installed);
                vh.progressBar.setVisibility(View.INVISIBLE);
                vh.tv_precent.setVisibility(View.INVISIBLE);
                vh.tv_offset.setVisibility(View.INVISIBLE);
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_open);
                break;
            // Queued rows hide progress and show the pause icon; tapping one cancels it in
            // onClick.
            case Status.WAITING_IN_QUEUE:
                str_tv_down_status = "等待中";
                str_tv_status = "正在下载队列中";
                vh.progressBar.setVisibility(View.INVISIBLE);
                vh.tv_precent.setVisibility(View.INVISIBLE);
                vh.tv_offset.setVisibility(View.INVISIBLE);
                vh.btn_download.setBackgroundResource(R.drawable.ico_download_dark_pause);
                break;
        }
        // Both labels are written once, after the switch, from whichever strings the case chose.
        vh.tv_download_status.setText(str_tv_down_status);
        vh.tv_status.setText(str_tv_status);

        return convertView;
    }

    /**
     * The refresh is passed to the host only when the context is a DownloadActivity; any other
     * host is skipped.
     */
    private void updataParent() {
        if (mContext instanceof DownloadActivity) {
            ((DownloadActivity) mContext).updataView();
        }
    }

    /**
     * 删除下载
     *
     */
    public void deleteTask() {
        // Each checked position is looked up in game4dbs and its entry deleted by id. A position
        // beyond the current list size makes get throw before the set is cleared.
        Iterator<Integer> iterator = checkedSet.iterator();
        while (iterator.hasNext()) {
            String id =game4dbs.get(iterator.next()).id;
            LogUtil.d("checkErr", "deleteTask --- "+ id);
    	    this.mdm.deleteTask(id);
        }
        checkedSet.clear();
    }

    @Override
    public void onClick(View view) {
        LogUtil.d("anfan", "this is on click button in download Activity ");
        // Only LinearLayout views are handled; the tag read next is expected to be the ViewHolder
        // set in getView.
        if (view instanceof LinearLayout) {
            int position = ((ViewHolder) view.getTag()).position;
            // Guards against a null list, or one that has shrunk since the row was bound.
            if(game4dbs == null || game4dbs.size() <= position){
                return;
            }
            Game4DB game4db = this.game4dbs.get(position);
            LogUtil.d("anfan", "this is on click button in download Activity + game4db.status ---  " + game4db.status+ "  --id--  "+game4db.id);
            // BEGIN, PAUSEING and NEED_UPDATA enqueue the task and, when addTask returns true,
            // show a queued label at once, before the next redraw. DOWNLOADING pauses,
            // WAITING_IN_QUEUE cancels, COMPLETE installs, INSTALLED launches the game, and any
            // other status does nothing.
            switch (game4db.status) {
                case Status.BEGIN:
                    if (this.mdm.addTask(game4db)) {
                        ((TextView) view.findViewById(R.id.tv_download_status)).setText("队列中");
                    }
                    break;
                case Status.DOWNLOADING:
                    this.mdm.pauseTask(game4db);
                    break;
                case Status.PAUSEING:
                    if (this.mdm.addTask(game4db)) {
                        ((TextView) view.findViewById(R.id.tv_download_status)).setText("队列中");
                    }
                    break;
                case Status.COMPLETE:
                    // The APK path is the download directory joined with the game id as the file
                    // name.
                    AppUtil.installApk(layoutInflater.getContext(), new File(AppUtil.getDownloadPath(), game4db.id));

                    break;
                case Status.NEED_UPDATA:
                    if (this.mdm.addTask(game4db)) {
                        ((TextView) view.findViewById(R.id.tv_download_status)).setText("队列中");
                    }
                    break;
                case Status.INSTALLED:
                    AppUtil.playGame(layoutInflater.getContext(), game4db.packageName);
                    break;
                case Status.WAITING_IN_QUEUE:
                    this.mdm.cancelTask(game4db);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the position set in getView at the latest bind.
        int pos = (Integer) buttonView.getTag();
        if (isChecked) {
            this.checkedSet.add(pos);
        } else {
            this.checkedSet.remove(pos);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.d("anfan", "this is on Longclick in download Activity ");
        // The position is captured as final for the popup's delete handler, which runs later.
        final int pos = ((ViewHolder) v.getTag()).position;
        View popview = layoutInflater.inflate(R.layout.item_pop, null);
        // The popup is half the row's width and the full row's height. It is stored in the pop
        // field so the inner handlers can dismiss it; every long press creates a new one.
        pop = new PopupWindow(popview, v.getWidth() / 2, v.getHeight());
        popview.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is looked up by the captured position when delete is tapped, not when the
                // popup opened.
                mdm.deleteTask(game4dbs.get(pos).id);
                pop.dismiss();
            }
        });
        popview.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // The transparent background, touch, outside-touch and focus settings let the popup take
        // taps and close when the user taps outside it.
        pop.setBackgroundDrawable(v.getResources().getDrawable(android.R.color.transparent));
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        int[] loca = new int[2];
        v.getLocationOnScreen(loca);
        LogUtil.d("anfan", "location  " + loca[0] + "     " + loca[1]);
        // Screen coordinates are used, shifted right by a quarter of the row width to centre the
        // half-width popup. For a row at x=0 that is 1080 wide, the popup is 540 wide and placed
        // at x=270, spanning 270 to 810.
        pop.showAtLocation(v, Gravity.NO_GRAVITY, loca[0] + v.getWidth() / 4, loca[1]);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Holds the popup currently shown, reassigned on each long press.
     */
    private PopupWindow pop;

    /**
     * One holder per inflated row. The view references are fixed, while position and gameId are
     * rewritten on each bind.
     */
    public static class ViewHolder {
        public View convertView;
        public TextView tv_appname;
        public TextView tv_precent;
        public TextView tv_status;
        public TextView tv_offset;
        public TextView tv_download_status;
        public TextView btn_download;
        public ImageView iv_icon;
        public ProgressBar progressBar;
        public CheckBox checkBox;
        public int position;
        public String gameId;

        @Override
        public String toString() {
            // Builds a text of every field's current value.
            return "ViewHolder [convertView=" + convertView + ", tv_appname="
                    + tv_appname + ", tv_precent=" + tv_precent
                    + ", tv_status=" + tv_status + ", tv_offset=" + tv_offset
                    + ", tv_download_status=" + tv_download_status
                    + ", btn_download=" + btn_download + ", iv_icon=" + iv_icon
                    + ", progressBar=" + progressBar + ", checkBox=" + checkBox
                    + ", position=" + position + ", gameId=" + gameId + "]";
        }
    }
}
