/*
 * Shows one news article, fetched by the id passed in the launching intent, with its related game
 * and buttons to share the article or download that game. initUI binds the views, starts the
 * request and switches the screen into its loading state. The reply is parsed with Gson into a
 * NewsDetail held in mNewsDetail, which updateUI, the share intent and the download button all
 * read. changeEmptyViewState swaps between the article's views and a shared empty view inside
 * root, then passes the state on to the base class.
 */
package com.zenvono.game.info.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.ShareDialogActivity;

import com.zenvono.BaseActivity;
import com.zenvono.DataCache;
import com.zenvono.app.CountUtils;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.entity.NewsDetail;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.custom.UmengRecorder;

public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {


	TextView mTVTitle, mTVTime, mTVGameName, mTVDownloads, mTVGameSize;
	WebView mTVContent;
	ImageView mIVGameIcon;
	RatingBar mRBHot;
	ImageView mIVFigures;
	/**
	 * Intent extra key under which callers pass the article id; NewsInfoFragment uses it when
	 * opening this screen.
	 */
	public static String NEWSID = "newsId";
	private ViewGroup root;
	NewsDetail mNewsDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	void initUI() {
		setContentView(R.layout.activity_news_details);
		root = (ViewGroup) findViewById(R.id.root);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTime = (TextView) findViewById(R.id.tv_time);
		mTVContent = (WebView) findViewById(R.id.tv_content);
		mTVGameName = (TextView) findViewById(R.id.tv_name);
		mTVDownloads = (TextView) findViewById(R.id.tv_downloads);
		mTVGameSize = (TextView) findViewById(R.id.tv_game_size);
		mIVGameIcon = (ImageView) findViewById(R.id.icon);
		mRBHot = (RatingBar) findViewById(R.id.rb_hot);
		bindListener();
		refreshData();
		// root is assigned above, so changeEmptyViewState can add the loading view here; while
		// root is null it skips its layout work.
		changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengRecorder.onEvent(this,"detail_info");
	}

	@Override
	public void refreshData() {
		String newsId = getIntent().getStringExtra(NEWSID);
		new NormalThread().excute4Post(getActivity(), "http://api.gamenews.example/index.php",
				new NetBase() {
					@Override
					public void beginOnNetWork(String url) {

					}

					@Override
					public void failedOnError(String url, int errorCode, String errorMsg) {
						// Failures while online are shown as no data, and failures while offline
						// as a failed load.
						if (NetworkUtil.isNetworkAvailable(NewsDetailsActivity.this)) {
							changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
						} else {
							changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
						}
					}

					@Override
					public void succeedOnResult(String url, Object result) {
						// A null parse result is handled as a failure with code 0.
						if (result != null) {
							mNewsDetail = (NewsDetail) result;
							LogUtil.i(getTag(),mNewsDetail.toString());
							changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
							updateUI();
						} else
							failedOnError(url, 0, "");

					}
				},
				new HandleJson() {
					@Override
					public Object HandlerJsonToEntity(String jsonStr)
							throws JsonSyntaxException {
						return new Gson().fromJson(jsonStr, NewsDetail.class);
					}
				},
				DataInterface.getNewsDetails(newsId));
	}

	private void bindListener() {
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.btn_download).setOnClickListener(this);
	}

	void updateUI() {
		mTVTitle.setText(mNewsDetail.title);
		// The time is held as a string and parsed to a long before formatting; the label in front
		// of it reads publish time.
		mTVTime.setText("发表时间："+CountUtils.getDate(Long.parseLong(mNewsDetail.time)));
		mTVContent.getSettings().setJavaScriptEnabled(true);
		mTVContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mTVContent.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		mTVContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mTVContent.getSettings().setDefaultTextEncodingName("UTF-8");
		mTVContent.setHorizontalScrollBarEnabled(false);
		mTVContent.setVerticalScrollBarEnabled(false);
		// The HTML body is loaded as data with no base URL, and its encoding is given again here
		// alongside the default set above.
		mTVContent.loadDataWithBaseURL(null, mNewsDetail.content, "text/html","utf-8", null);
		// Game fields are filled only when the article has a related game; otherwise those views
		// keep their layout defaults.
		if (mNewsDetail.relation_game != null) {
			mTVGameName.setText(mNewsDetail.relation_game.title);
			mTVGameSize.setText(new StringBuilder(mNewsDetail.relation_game.size).append(" MB").toString());
			mTVDownloads.setText(String.format(getString(R.string.download_count), mNewsDetail.relation_game.downloads));
			ImageLoader4nostra13.getInstance().displayImage(mNewsDetail.relation_game.picurl, mIVGameIcon);
		}
	}

	// 0: loading, 1: no network, 2: data loaded, 3: request failed
	@Override
	protected void changeEmptyViewState(int emptyViewState) {
		if (root != null) {
			// States other than these three change nothing in root and only reach the base class.
			switch (emptyViewState) {
			case IMessageSender.DATA_REFRESH_SUCCESS:
				// The empty view is removed before the children are made visible; otherwise
				// showContentView would reveal it along with the article.
				root.removeView(getEmptyView());
				showContentView();
				break;
			case IMessageSender.DATA_REFRESH_FAIL:
				// Children are hidden before the empty view is added, so the empty view is the
				// only visible child afterwards. The parent check avoids adding a view that
				// already has a parent, which ViewGroup rejects.
				hideContentView();
				if (getEmptyView().getParent() == null) {
					root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				break;
			case IMessageSender.DATA_REFRESH_START:
				hideContentView();
				if (getEmptyView().getParent() == null) {
					root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				break;
			}
		}
		// The base class still receives every state, including the ones handled above.
		super.changeEmptyViewState(emptyViewState);
	}

	private void hideContentView() {
		for (int i = 0; i < root.getChildCount(); i++) {
			root.getChildAt(i).setVisibility(View.GONE);
		}
	}

	private void showContentView() {
		for (int i = 0; i < root.getChildCount(); i++) {
			root.getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	private Intent getShareIntent() {
		Intent intent=new Intent(this, ShareDialogActivity.class);
		intent.putExtra("code", ShareDialogActivity.SHARE_NEWS);
		// The share screen gets the article link and, when there is a related game, its picture,
		// so mNewsDetail must already be loaded.
		intent.putExtra("key_url",mNewsDetail.url);
		intent.putExtra("key_pic_url",mNewsDetail.relation_game == null ? null : mNewsDetail.relation_game.picurl);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			startActivity(getShareIntent());
			break;
			case R.id.btn_download:
				// Nothing happens until the article and its related game are loaded.
				if (mNewsDetail==null||mNewsDetail.relation_game ==null) break;
				// A task is queued only when the game is not already in DataCache and the download
				// manager accepts it. A game already cached gets the failure toast, the same as a
				// rejected task.
				if (DataCache.getInstance().query(this,mNewsDetail.relation_game.getGame4DB().id)==null
						&&DownloadManager.getInstance(this).addTask(mNewsDetail.relation_game.getGame4DB())){
					Toast.makeText(this,"已添加至下载队列，请在下载管理中查看",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this,"游戏下载失败",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
