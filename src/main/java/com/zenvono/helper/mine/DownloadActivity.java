/*
 * Lists the app's download tasks from the database and keeps the list in step with later changes.
 * Rows load asynchronously at creation, but only when the database already holds data. After that,
 * an observer reacts to each insert, update or delete by reading the game's current record from
 * the shared cache and patching the adapter's list. Updates redraw just the affected row; inserts
 * and deletes refresh the whole list.
 */
package com.zenvono.helper.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.BaseActivity;
import com.zenvono.DataCache;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.db.AsyncDB;
import com.zenvono.helper.db.DBBase;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.entity.Game4DB;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {	
	private TextView tv_totalTask;//下载任务总数
	private ListView listView;
	private DownloadAdapter downloadAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The observer is registered before the base onCreate runs, and its callbacks use
		// dataCache and downloadAdapter, which are assigned a few lines later.
		registDownloadOb(new DownloadOperationOb());//注册下载操作监听
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		dataCache = DataCache.getInstance();
		downloadAdapter = new DownloadAdapter(getLayoutInflater(),this);
		listView = (ListView) findViewById(R.id.download_listview);
        tv_totalTask = (TextView) findViewById(R.id.tv_total_task);
        listView.setAdapter(downloadAdapter);
        findViewById(R.id.iv_del).setOnClickListener(this);
        if(dbOperatorHelper.isHaveData()){
        	LogUtil.d("anfan","this is db have data" );
        	getDBData();//获取数据库里数据并填充到listview
        }else {
        	LogUtil.d("anfan","this is db not have data" );
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		UmengRecorder.onEvent(this,"my_download");
	}
	/**
	 * Shows the adapter's count of active downloads, so 3 tasks in downloadingSet give "下载任务(3)".
	 */
	public void updataView(){
		if(downloadAdapter!=null){
			int count = downloadAdapter.downloadingSet.size();
	        tv_totalTask.setText("下载任务("+count+")");
		}
	}
	
	private void getDBData(){
		new AsyncDB().excute4DB(this, new DBBase(){

			@Override
			public void handleResult(Object obj) {
				// Only a List result is used, and it is cast unchecked to Game4DB entries; any
				// other result or null leaves the adapter unchanged.
				if(obj != null && obj instanceof List<?> ){
					List<Game4DB> game4DBs = (List<Game4DB>) obj;
					LogUtil.d("game4DBs", "getDBData " + game4DBs.toString());
					downloadAdapter.setGame4dbs(game4DBs);
					downloadAdapter.notifyDataSetChanged();
				}
			}
			
		});
	}
	
	private class DownloadOperationOb implements DBObserver.OperationOb{
		
		@Override
		public void onOperationComplete(DBObserver.BaseOperator baseOperator, String gameId) {
			LogUtil.d("anfan", "this is Ui downloadActivity  gameId is "+gameId);
			Game4DB game4db = dataCache.query(DownloadActivity.this, gameId);
			int pos;
			 switch (baseOperator) {
			case INSERT:
				if(game4db != null){
					downloadAdapter.getGame4dbs().add(game4db);
					downloadAdapter.notifyDataSetChanged();
				}else{
					LogUtil.d("anfan", "insert fail");
				}
				break;
			case UPDATA:
				if(game4db != null && downloadAdapter.getGame4dbs() != null){
					// The holder is looked up by game id so that only a row still on screen gets
					// redrawn.
					DownloadAdapter.ViewHolder vh = downloadAdapter.notifyView.get(game4db.id);
					pos= Game4DB.getPosFromListByGameId(downloadAdapter.getGame4dbs(), game4db.id);
					// The list has no entry for this game id, so there is nothing to update or
					// redraw.
					if(pos==-1){
						return;
					}
					downloadAdapter.getGame4dbs().get(pos).replaceCacheInfo(game4db);//更新
					
					if(vh != null){
						// The holder may have been reused for another row, so the row is redrawn
						// in place, without a full notifyDataSetChanged, only when its game id and
						// position still match.
						if(vh.gameId.equals(game4db.id) && pos == vh.position){
							downloadAdapter.getView(pos, vh.convertView, null);
						}
					}
				}
				
				break;
			case DELETE:
				 pos = Game4DB.getPosFromListByGameId(downloadAdapter.getGame4dbs(),gameId);
				LogUtil.d("checkErr", "this is downloadActivity list pos "+pos + "  --delete-- ");
				// The row is removed only when the cache no longer holds the game, so a delete
				// event for a record that still exists leaves the list as it is.
				if(game4db == null && downloadAdapter.getGame4dbs() != null){
					
					if(pos==-1){
						LogUtil.d("anfan", "delete fail");
						break;
					}
					downloadAdapter.getGame4dbs().remove(pos);
					downloadAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_del:
			// The delete icon hands removal of tasks to the adapter.
			downloadAdapter.deleteTask();
			break;
		}
	}
}
