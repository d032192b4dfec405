/*
 * Loads one game's details by the id in the GAMEID extra and drives a single status button from
 * that game's download state. refreshData posts a request and parses the JSON into GameDetails
 * with Gson. On success it stores mGameDetails, may queue a download, swaps the placeholder for
 * the content and fills the views through updateUI. checkAndUpdata sets the button's label,
 * preferring the record in dataCache over mGameDetails; it runs after each load and each time the
 * registered download observer reports a finished operation. Most methods dereference
 * mGameDetails, so they need a successful load first.
 */
package com.zenvono.game.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.ShareDialogActivity;

import com.zenvono.ZenvoNoApplication;
import com.zenvono.BaseActivity;
import com.zenvono.app.AppUtil;
import com.zenvono.app.CountUtils;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.entity.GameDetails;
import com.zenvono.helper.gift.detail.RelationGiftActivity;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.custom.UmengRecorder;

import java.io.File;
import java.util.List;

public class GameDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String GAMEID = "gameId";

	private String gameId;
	private TextView mTVGameName;
	private TextView mTVdownloads;
	private TextView mTVSize;
	private RatingBar mRBHeat;
	private ImageView mIVIcon;
	private LinearLayout mLLTag;
	private TextView tv_game_update_time;
	private TextView tv_game_type;
	private TextView tv_game_cost;
	private TextView tv_game_newest_version;
	private TextView tv_game_intro;
	private LinearLayout scrollView_content;
	private TextView tv_amount;
	private ViewGroup root;

	private TextView btn_status;
	private ProgressBar progressBar;
	private DownloadManager mdm;
	public GameDetails mGameDetails;

	private TextView mTVTag;
	private ImageView mIVGift;
	private boolean needDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// downloadOb is a field initializer, so it already exists when it is registered here,
		// before anything else in onCreate.
		registDownloadOb(downloadOb);
		super.onCreate(savedInstanceState);
		gameId = getIntent().getStringExtra(GAMEID);
		needDownload = getIntent().getBooleanExtra("needDownload", false);
		mdm = DownloadManager.getInstance(this);
		initUI();
		bindListener();
		refreshData();
		// Hides every child of root and attaches the placeholder view; only a DATA_REFRESH_SUCCESS
		// state brings the content back.
		changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
	}

	/**
	 * The callback ignores its own gameId argument. checkAndUpdata always re-queries the
	 * activity's gameId field, so any finished operation refreshes this screen's button.
	 */
	private DBObserver.OperationOb downloadOb = new DBObserver.OperationOb() {
		@Override
		public void onOperationComplete(DBObserver.BaseOperator baseOperator, String gameId) {
			checkAndUpdata();
		}
	};

	/**
	 * With a cached record, the button follows it only if the details have loaded and the ids
	 * match. Without one, mGameDetails is used only when it has no download link, which
	 * updataButton then turns into the disabled FORESHOW state. A game with a link but no cached
	 * record keeps the button as it was.
	 */
	private void checkAndUpdata() {
		Game4DB game4db = dataCache.query(this, gameId);
		if (game4db != null && mGameDetails != null) {
			LogUtil.d("checkErr", "game4db  " + game4db.toString());
			if (game4db.id.equals(gameId)) {
				updataButton(game4db);
			}
		} else {
			if (mGameDetails != null
					&& TextUtils.isEmpty(mGameDetails.androiddownload)) {
				updataButton(mGameDetails);
			}

		}
	}

	/**
	 * Sets label, background, text colour and progress bar for the record's status; statuses
	 * without a case leave the button unchanged. The FORESHOW rewrite changes the object passed
	 * in, so when it is mGameDetails, later clickBtnGroup calls see FORESHOW, which they have no
	 * case for.
	 */
	private void updataButton(Game4DB game4db) {
		if (game4db != null) {
			// No download link means the game is only announced
			if (TextUtils.isEmpty(game4db.androiddownload)) {
				game4db.status = Status.FORESHOW;
			}
			switch (game4db.status) {
			case Status.BEGIN:
				btn_status.setBackgroundResource(R.color.green_bg);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("下载");
				progressBar.setVisibility(View.INVISIBLE);
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			case Status.DOWNLOADING:
				// The transparent background lets the progress bar show behind the text: a precent
				// of 42 shows "42%" over a bar set to 42.
				btn_status.setBackgroundResource(android.R.color.transparent);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText(game4db.precent + "%");
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(game4db.precent);
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			case Status.PAUSEING:
				btn_status.setBackgroundResource(android.R.color.transparent);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("继续");
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(game4db.precent);
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			case Status.COMPLETE:
				progressBar.setVisibility(View.INVISIBLE);
				btn_status.setBackgroundResource(R.color.green_bg);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("安装");
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			case Status.INSTALLING:
				progressBar.setVisibility(View.INVISIBLE);
				btn_status.setBackgroundResource(R.color.green_bg);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("读取");
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			case Status.NEED_UPDATA:
				progressBar.setVisibility(View.INVISIBLE);
				btn_status.setBackgroundResource(R.color.green_bg);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("更新");
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			case Status.INSTALLED:
				progressBar.setVisibility(View.INVISIBLE);
				btn_status.setBackgroundResource(R.color.green_bg);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("运行");
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			case Status.WAITING_IN_QUEUE:
				progressBar.setVisibility(View.INVISIBLE);
				btn_status.setBackgroundResource(R.color.green_bg);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("等待");
				btn_status.setEnabled(true);
				btn_status.setTextColor(getResources()
						.getColor(R.color.white_bg));
				break;
			// FORESHOW is the only state that disables the button and uses the title colour on the
			// main background.
			case Status.FORESHOW:
				progressBar.setVisibility(View.INVISIBLE);
				btn_status.setTextColor(getResources().getColor(
						R.color.main_title));
				btn_status.setBackgroundResource(R.color.main_bg);
				btn_status.setVisibility(View.VISIBLE);
				btn_status.setText("预告");
				btn_status.setEnabled(false);
				break;
			}
		}
	}

	/**
	 * All three targets go through the onClick switch below.
	 */
	private void bindListener() {
		findViewById(R.id.iv_block).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.btn_group).setOnClickListener(this);
	}

	/**
	 * setContentView happens here, so this must run before any findViewById, including those in
	 * bindListener.
	 */
	private void initUI() {
		setContentView(R.layout.activity_game_details);
		root = (ViewGroup) findViewById(R.id.root);
		mTVGameName = (TextView) findViewById(R.id.tv_name);
		mTVdownloads = (TextView) findViewById(R.id.tv_download_amount);
		mTVSize = (TextView) findViewById(R.id.tv_size);
		mRBHeat = (RatingBar) findViewById(R.id.game_heat);
		mIVIcon = (ImageView) findViewById(R.id.icon);
		mLLTag = (LinearLayout) findViewById(R.id.ll_tag);
		tv_game_update_time = (TextView) findViewById(R.id.tv_game_update_time);
		tv_game_type = (TextView) findViewById(R.id.tv_game_type);
		tv_game_cost = (TextView) findViewById(R.id.tv_game_cost);
		tv_game_newest_version = (TextView) findViewById(R.id.tv_game_newest_version);
		tv_game_intro = (TextView) findViewById(R.id.tv_game_intro);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		scrollView_content = (LinearLayout) findViewById(R.id.scrollView_content);

		btn_status = ((TextView) findViewById(R.id.btn_status));
		progressBar = ((ProgressBar) findViewById(R.id.progressbar));
	}

	@Override
	public void refreshData() {
		new NormalThread().excute4Post(this, "http://api.gamehub.example/index.php",
				new NetBase() {
					@Override
					public void beginOnNetWork(String url) {
					}

					// A failure with the network up counts as "no data", and one with the network
					// down as "fail". This class's changeEmptyViewState reacts only to the fail
					// state and leaves DATA_REFRESH_NO_DATA to the superclass.
					@Override
					public void failedOnError(String url, int errorCode,
							String message) {
						if (NetworkUtil.isNetworkAvailable(GameDetailsActivity.this)) {
							changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
						} else {
							changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
						}
					}

					@Override
					public void succeedOnResult(String url, Object result) {
						if (result instanceof GameDetails) {
							mGameDetails = (GameDetails) result;
							// Stamps the parsed record with the id this screen was opened with,
							// the same id that checkAndUpdata and clickBtnGroup look up in
							// dataCache.
							mGameDetails.id = gameId;
							// The download is queued before the views are filled, so the first
							// checkAndUpdata in updateUI can already see its state.
							checkDownload();
							changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
							updateUI();
						} else {
							// Any result that is not a GameDetails goes down the failure path with
							// code 0.
							failedOnError(url, 0, "");
						}
					}
				}, new HandleJson() {
					@Override
					public Object HandlerJsonToEntity(String json)
							throws JsonSyntaxException {
						return new Gson().fromJson(json, GameDetails.class);
					}
				}, DataInterface.getGameDetails(gameId));
	}

	/**
	 * Fills header, tags, screenshots and info rows from mGameDetails, and ends with
	 * checkAndUpdata, which does nothing until mGameDetails is set.
	 */
	private void updateUI() {
		ImageLoader4nostra13.getInstance().displayImage(mGameDetails.picurl,
				mIVIcon, R.color.default_bg);
		mTVGameName.setText(mGameDetails.gamename);

		// A size of "25.3" shows as "25.3 MB"; a null or empty size clears the text.
		if (!TextUtils.isEmpty(mGameDetails.size)) {
			mTVSize.setText(mGameDetails.size + " MB");
		} else {
			mTVSize.setText("");
		}

		mTVdownloads.setText(String.format(
				getString(R.string.download_count), mGameDetails.downloads));

		// Each tag becomes a green chip with 12sp text, 3dp side padding and a 10dp right margin.
		// Chips are appended to whatever mLLTag already holds.
		String[] tags = mGameDetails.tag;
		for (int i = 0; i < tags.length; i++) {
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setBackgroundResource(R.color.green_bg);
			textView.setTextColor(getResources().getColor(R.color.white_bg));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, PhoneUtil.dip2px(this, 10), 0);
			int padding = PhoneUtil.dip2px(this, 3);
			textView.setPadding(padding, 0, padding, 0);
			textView.setLayoutParams(layoutParams);
			textView.setText(tags[i]);
			mLLTag.addView(textView);
		}

		initScrollView();
		// The whole row, the parent of tv_amount, appears only for a non-empty amount other than
		// "0".
		if (!TextUtils.isEmpty(mGameDetails.amount)
				&& !mGameDetails.amount.equals("0")) {
			((View) tv_amount.getParent()).setVisibility(View.VISIBLE);
			tv_amount.setText(mGameDetails.amount);
		} else {
			((View) tv_amount.getParent()).setVisibility(View.GONE);
		}
		tv_game_cost.setText("游戏题材 : " + mGameDetails.youxiticai);
		tv_game_type.setText("游戏类型 : " + mGameDetails.youximoshi);
		// Without this null check the concatenation below would display the text "null".
		String version = mGameDetails.zuixinbanben == null ? ""
				: mGameDetails.zuixinbanben;
		tv_game_newest_version.setText("最新版本 ： " + version);
		// CountUtils.getDate formats the inputime value for the update-time row.
		tv_game_update_time.setText("更新时间 ： "
				+ CountUtils.getDate(mGameDetails.inputime));
		tv_game_intro.setText(Html.fromHtml(mGameDetails.description));
		// The score is halved for the rating bar, so a score of 7 shows as 3.5.
		mRBHeat.setRating(mGameDetails.score / 2f);

		checkAndUpdata();
	}

	/**
	 * Screenshots load one by one. Each view joins the strip only in its completion callback, so
	 * the strip follows the order in which loads finish, not list order, and a failed load never
	 * adds its view.
	 */
	public void initScrollView() {
		List<GameDetails.GameScreenshot> youxijietu_all = mGameDetails.youxijietu_all;
		for (int i = 0; i < youxijietu_all.size(); i++) {
			final ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The loader holds its views only weakly; this listener keeps iv alive until loaded.
			ImageLoader.getInstance().displayImage(youxijietu_all.get(i).fileurl, iv,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The bitmap's own pixel size and URI travel as the view's tag to
							// GameBigPicActivity, which fits its box from that ratio.
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.width = loadedImage.getWidth();
							imageInfo.height = loadedImage.getHeight();
							LogUtil.d("result", "imageInfo.width"
									+ imageInfo.width + "imageInfo.height "
									+ imageInfo.height);
							// Width scaled to a 150dp height, keeping the aspect ratio
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
									PhoneUtil.dip2px(GameDetailsActivity.this,
											150)
											* imageInfo.width / imageInfo.height,
									FrameLayout.LayoutParams.MATCH_PARENT);
							iv.setLayoutParams(layoutParams);
							iv.setPadding(5, 0, 5, 0);
							imageInfo.pic_url = imageUri;
							iv.setTag(imageInfo);
							iv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											GameDetailsActivity.this,
											GameBigPicActivity.class);
									intent.putExtra("imageInfo",
											(ImageInfo) v.getTag());
									startActivity(intent);
								}
							});
							scrollView_content.addView(iv);
							iv.setImageBitmap(loadedImage);
						}
					});
		}
	}

	/**
	 * Runs only when the screen was opened with needDownload true, and queues mGameDetails itself
	 * as the task.
	 */
	public void checkDownload() {
		if (needDownload) {
			DownloadManager.getInstance(this).addTask(mGameDetails);
		}
	}

	/**
	 * Uses the cached record when there is one, otherwise mGameDetails. INSTALLED launches by
	 * package name, DOWNLOADING pauses, and a queued task is cancelled. PAUSEING, BEGIN and
	 * NEED_UPDATA enqueue and show "队列中" only when addTask returns true. INSTALLING and FORESHOW
	 * do nothing.
	 */
	public void clickBtnGroup() {
		Game4DB game4db = dataCache.query(this, gameId);
		if (game4db == null) {
			game4db = mGameDetails;
		}
		if (game4db != null)
			switch (game4db.status) {
			case Status.INSTALLED:
				AppUtil.playGame(this, game4db.packageName);
				break;
			case Status.DOWNLOADING:
				mdm.pauseTask(game4db);
				break;
			case Status.PAUSEING:
				if (mdm.addTask(game4db)) {
					btn_status.setText("队列中");
				}
				break;
			case Status.BEGIN:
				if (mdm.addTask(game4db)) {
					btn_status.setText("队列中");
				}
				break;
			case Status.NEED_UPDATA:
				if (mdm.addTask(game4db)) {
					btn_status.setText("队列中");
				}
				break;
			case Status.COMPLETE:
				// The application is told which game is being installed before the installer
				// starts on the file named by the game id in the download folder.
				ZenvoNoApplication.getApplication().setInstallingGameId(
						game4db.id);
				AppUtil.installApk(this, new File(AppUtil
						.getDownloadPath(), game4db.id));
				break;
			case Status.WAITING_IN_QUEUE:
				mdm.cancelTask(game4db);
				break;
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs an analytics event on every resume, not just on the first open.
		UmengRecorder.onEvent(this, "detail_game");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_block:
			// The gift screen receives the id under the lowercase key "gameid", not GAMEID.
			Intent intent = new Intent(this, RelationGiftActivity.class);
			intent.putExtra("gameid", gameId);
			startActivity(intent);
			break;
		case R.id.btn_group:
			clickBtnGroup();
			break;
		case R.id.iv_share:
			startActivity(getShareIntent());
			break;
		}
	}

	/**
	 * Reads name, page URL and icon URL from mGameDetails, so it needs a loaded record.
	 */
	private Intent getShareIntent() {
		Intent intent = new Intent(this, ShareDialogActivity.class);
		intent.putExtra("code", ShareDialogActivity.SHARE_GAME);
		intent.putExtra("key_gamename", mGameDetails.gamename);
		intent.putExtra("key_url", mGameDetails.url);
		intent.putExtra("key_pic_url", mGameDetails.picurl);
		return intent;
	}

	/**
	 * Touches every child of root, including the placeholder when it is attached.
	 */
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

	/**
	 * root is null until initUI has run, and then only the superclass handles the state.
	 */
	@Override
	protected void changeEmptyViewState(int emptyViewState) {
		if (root != null) {
			if (emptyViewState == IMessageSender.DATA_REFRESH_START) {
				hideContentView();
				// A view may have only one parent, so it is added only when it is detached.
				if (getEmptyView().getParent() == null) {
					root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			} else if (emptyViewState == IMessageSender.DATA_REFRESH_FAIL) {
				hideContentView();
				if (getEmptyView().getParent() == null) {
					root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			} else if (emptyViewState == IMessageSender.DATA_REFRESH_SUCCESS) {
				// The placeholder is removed before showContentView, or that loop would make it
				// visible next to the content.
				root.removeView(getEmptyView());
				showContentView();
			}
		}
		super.changeEmptyViewState(emptyViewState);
	}
}
