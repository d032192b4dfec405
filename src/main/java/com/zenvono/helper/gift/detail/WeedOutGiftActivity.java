/*
 * Displays one gift package to the user, fetches a card code for it and offers a button that
 * downloads, installs or launches the game the gift belongs to. onCreate reads the gift and game
 * ids from the intent, binds the views, then posts a details request; its success handler fills
 * the views, syncs the game button and immediately posts a card request whose result fills the
 * card text. The button reflects the cached Game4DB record for gameId, and a registered DB
 * observer re-runs that sync after every download operation. giftDetailInfo and giftCard stay null
 * until their requests succeed.
 */
package com.zenvono.helper.gift.detail;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.ShareDialogActivity;

import com.zenvono.ZenvoNoApplication;
import com.zenvono.BaseActivity;
import com.zenvono.app.AppUtil;
import com.zenvono.app.CountUtils;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.entity.GiftCard;
import com.zenvono.helper.entity.GiftDetailInfo;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.custom.UmengRecorder;

import java.io.File;

public class WeedOutGiftActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_gift_remain, tv_gift_content, tv_gift_exchange, tv_gift_intr, tv_gift_time, tv_gift_name;
    private ImageView iv_icon;
    private TextView btn_status;
    private ProgressBar progressBar;
    /**
     * Gift id read from the "id" extra; 0 when the extra is absent. Both requests send it as a
     * decimal string.
     */
    private int id;
    private GiftDetailInfo giftDetailInfo;
    /**
     * Game id from the "gameid" extra; used as the key into the download cache and as the extra
     * handed to GameDetailsActivity.
     */
    public String gameId;
    private ViewGroup root;
    private DownloadManager downloadManager;
    private TextView tv_cardinfo;

    /**
     * Null until requesRob succeeds; the copy button checks it before copying.
     */
    private GiftCard giftCard;
    private AlertDialog alertDialog;


    /**
     * Registered in onCreate, so any completed download-database operation re-syncs the game
     * button with the cached record.
     */
    private DBObserver.OperationOb downloadOb = new DBObserver.OperationOb() {
        @Override
        public void onOperationComplete(DBObserver.BaseOperator baseOperator, String s) {
            checkAndUpdata();
        }
    };

    /**
     * Picks the button state from the cached download record when one exists; with no record, it
     * can only fall back to giftDetailInfo's download URL. If there is no record and a URL exists,
     * the button keeps its previous look.
     */
    private void checkAndUpdata() {
        //检测游戏状态
        Game4DB game4db = dataCache.query(this, gameId);
        if (game4db != null) {
            if (game4db != null && giftDetailInfo != null) {
                LogUtil.d("checkErr","game4db  "+game4db.toString());
                // Only applies the record when its id matches gameId, so a record for another game
                // never changes this screen's button.
                if (game4db.id.equals(gameId)) {
                    updataButton(game4db);
                }
            }
        } else if (null != giftDetailInfo && null != giftDetailInfo.gameinfo && TextUtils.isEmpty(giftDetailInfo.gameinfo.androiddownload)) {
            progressBar.setVisibility(View.INVISIBLE);
            btn_status.setBackgroundResource(R.color.main_bg);
            btn_status.setVisibility(View.VISIBLE);
            btn_status.setText("预告");
            btn_status.setTextColor(getResources().getColor(R.color.main_title));
            btn_status.setEnabled(false);
        }
    }

    /**
     * Shows the card code in a custom dialog. show() runs before setContentView, so the inflated
     * layout replaces the window content of an already-showing dialog and its views are looked up
     * through the window.
     */
    private void showGetGiftDialog(final String cardinfo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(getLayoutInflater().inflate(R.layout.dialig_gift_get, null));


        //设置对话框布局
        TextView tv_gift_num = (TextView) alertDialog.getWindow().findViewById(R.id.tv_gift_num);
        tv_gift_num.setText(cardinfo);
        View btn_install = alertDialog.getWindow().findViewById(R.id.btn_install);
        btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the code but leaves the dialog open; only the second button closes it.
                AppUtil.copy(cardinfo, WeedOutGiftActivity.this);

            }
        });

        View btn_iknow = alertDialog.getWindow().findViewById(R.id.btn_iknow);
        btn_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Posts the card request for the current gift id. The parser maps the whole response to a
     * GiftCard; any other entity type reaching the success handler is ignored, leaving the
     * previous card in place. Each call replaces giftCard, so pressing the continue button asks
     * for a fresh code.
     */
    private void requesRob() {
        new NormalThread().excute4Post(this, "http://api.giftcenter.example/index.php", new NetBase() {
            @Override
            public void succeedOnResult(String url, Object entity) {
                if (entity instanceof GiftCard) {
                    // Stored before the view update, because updataCardInfo and the copy button
                    // both read this field.
                    giftCard = (GiftCard) entity;
                    updataCardInfo();
                    Toast.makeText(WeedOutGiftActivity.this, "淘号结束", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failedOnError(String url, int code, String msg) {
                Toast.makeText(WeedOutGiftActivity.this, "获取礼包失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void beginOnNetWork(String url) {
                Toast.makeText(WeedOutGiftActivity.this, "淘号中.....", Toast.LENGTH_SHORT).show();
            }
        }, new HandleJson() {
            @Override
            public Object HandlerJsonToEntity(String jsonData) throws JsonSyntaxException {
                LogUtil.d("checkGift", "gift " +  jsonData + "");
                Gson gson = new Gson();
                return gson.fromJson(jsonData, GiftCard.class);
            }
        }, DataInterface.getWeedRobNum(id + ""));
    }

    /**
     * Maps a download status to the button's label, background, text colour, enabled flag and
     * progress-bar visibility. A status with no matching case leaves the button as it was.
     */
    private void updataButton(Game4DB game4db) {
        if (null != game4db) {
            // An empty download URL overrides whatever status was stored. The passed record is
            // mutated, so callers holding it will also see FORESHOW afterwards.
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
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;
                // The percentage is shown both as text and as bar progress; for example precent 42
                // gives the label "42%" and a bar at 42.
                case Status.DOWNLOADING:
                    btn_status.setBackgroundResource(android.R.color.transparent);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText(game4db.precent + "%");
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(game4db.precent);
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;
                // Paused keeps the bar visible at the last percent so the user sees how far the
                // download got.
                case Status.PAUSEING:
                    btn_status.setBackgroundResource(android.R.color.transparent);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("继续");
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(game4db.precent);
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;
                case Status.NEED_UPDATA:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("更新");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;
                case Status.INSTALLED:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("运行");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;
                case Status.WAITING_IN_QUEUE:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("等待");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;
                case Status.COMPLETE:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("安装");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;

                case Status.INSTALLING:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("读取");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(R.color.white_bg));
                    break;

                // The only state that disables the button, so clicks on it never reach
                // clickBtnGroup.
                case Status.FORESHOW:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setTextColor(getResources().getColor(R.color.main_title));
                    btn_status.setBackgroundResource(R.color.main_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("预告");
                    btn_status.setEnabled(false);

                    break;

            }
        }
    }

    /**
     * Acts on the current status rather than on the button label. It prefers the cached record and
     * otherwise builds one from giftDetailInfo, so a game that has never been queued still starts
     * in whatever status getGame4DB gives it. INSTALLING and FORESHOW have no case and do nothing.
     */
    public void clickBtnGroup() {

        Game4DB game4db = dataCache.query(this, gameId);
        if (null == game4db) {
            game4db = giftDetailInfo.getGame4DB(gameId);
        }

        if (null != game4db) {
            switch (game4db.status) {

                case Status.BEGIN:
                    // The queue label is set only when addTask accepts the task. Later label
                    // changes come from the observer re-running checkAndUpdata.
                    if (downloadManager.addTask(game4db)) {
                        btn_status.setText("队列中");
                    }
                    break;
                case Status.DOWNLOADING:
                    downloadManager.pauseTask(game4db);
                    break;
                case Status.NEED_UPDATA:
                    if (downloadManager.addTask(game4db)) {
                        btn_status.setText("队列中");
                    }
                    break;
                case Status.WAITING_IN_QUEUE:
                    downloadManager.cancelTask(game4db);
                    break;
                case Status.PAUSEING:
                    if (downloadManager.addTask(game4db)) {
                        btn_status.setText("队列中");
                    }
                    break;
                case Status.COMPLETE:
                    // The installing game id is recorded on the application before the installer
                    // starts. The APK is expected at the download path under a file named after
                    // the game id.
                    ZenvoNoApplication.getApplication().setInstallingGameId(game4db.id);
                    AppUtil.installApk(this, new File(AppUtil.getDownloadPath(), game4db.id));

                    break;
                case Status.INSTALLED:
                    // Launches by package name, so a record without packageName cannot start the
                    // game.
                    AppUtil.playGame(this, game4db.packageName);
                    break;
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The observer is registered before super.onCreate, so it is already in place when the
        // base class sets up.
        registDownloadOb(downloadOb);
        super.onCreate(savedInstanceState);
        downloadManager = DownloadManager.getInstance(this);
        setContentView(R.layout.activity_gift_weed);
        id = getIntent().getIntExtra("id", 0);
        gameId = getIntent().getStringExtra("gameid");
        // initView must run before bindListener, refreshData and changeEmptyViewState, because
        // they use root and the other views it assigns.
        initView();
        bindListener();
        refreshData();
        // Starts in the loading state: content hidden, empty view shown until the details request
        // reports back.
        changeEmptyViewState(IMessageSender.DATA_REFRESH_START);

    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengRecorder.onEvent(this, "detail_weed");
    }

    /**
     * tv_gift_remain, tv_gift_time and tv_gift_exchange's siblings share one layout. Only the
     * views listed here are looked up, so any other view field stays null.
     */
    private void initView() {
        root = (ViewGroup) findViewById(R.id.root);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_gift_name = (TextView) findViewById(R.id.tv_gift_name);
        tv_gift_remain = (TextView) findViewById(R.id.tv_gift_remain);
        tv_gift_content = (TextView) findViewById(R.id.tv_gift_content);
        tv_gift_exchange = (TextView) findViewById(R.id.tv_gift_exchange);
        tv_gift_intr = (TextView) findViewById(R.id.tv_gift_intr);
        btn_status = (TextView) findViewById(R.id.btn_status);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tv_cardinfo = (TextView) findViewById(R.id.tv_cardinfo);
    }

    private void bindListener() {
        findViewById(R.id.btn_get).setOnClickListener(this);
        findViewById(R.id.iv_block).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.btn_group).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
    }

    /**
     * One listener serves all five bound views and dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_block:
                Intent in = new Intent(this, GameDetailsActivity.class);
                in.putExtra("gameId", gameId);
                startActivity(in);
                break;
            case R.id.btn_group:
                clickBtnGroup();
                break;
            case R.id.iv_share:
                // getShareIntent reads giftDetailInfo, so it relies on the details request having
                // already succeeded.
                startActivity(getShareIntent());
                break;
            case R.id.btn_get:
                // The copy works only after a card has been fetched; otherwise the user gets the
                // failure toast.
                if (null != giftCard) {
                    AppUtil.copy(giftCard.cardinfo, this);
                    Toast.makeText(this,"已复制到剪切版",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "领取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_continue:
                requesRob();
                break;
        }
    }

    private Intent getShareIntent() {
        Intent in = new Intent(this, ShareDialogActivity.class);
        in.putExtra("code", ShareDialogActivity.SHARE_GIFT);
        // Passes the game name, gift name and picture URL from the fetched details to the share
        // screen.
        in.putExtra("key_gamename", giftDetailInfo.gameinfo.gamename);
        in.putExtra("key_giftname", giftDetailInfo.gameinfo.haoname);
        in.putExtra("key_pic_url", giftDetailInfo.gameinfo.picurl);
        return in;
    }

    private void hideContentView() {
        // Loops over every current child of root, including the empty view whenever it is
        // attached.
        for (int i = 0; i < root.getChildCount(); i++) {
            root.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void showContentView() {
        for (int i = 0; i < root.getChildCount(); i++) {
            root.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void changeEmptyViewState(int state) {
        // Guarded because the base class may call this before initView assigns root. The base
        // handler always runs afterwards, whatever the state.
        if (root != null) {
            if (state == IMessageSender.DATA_REFRESH_START) {
                hideContentView();
                // The parent check keeps the empty view from being added twice. Android throws if
                // a view that already has a parent is added again.
                if (getEmptyView().getParent() == null) {
                    root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else if (state == IMessageSender.DATA_REFRESH_FAIL) {
                hideContentView();
                if (getEmptyView().getParent() == null) {
                    root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else if (state == IMessageSender.DATA_REFRESH_SUCCESS) {
                // Removing the empty view first keeps showContentView from making it visible along
                // with the content.
                root.removeView(getEmptyView());
                showContentView();
            }
        }
        super.changeEmptyViewState(state);
    }

    @Override
    public void refreshData() {
        new NormalThread().excute4Post(this, "http://api.giftcenter.example/index.php", new NetBase() {
            @Override
            public void beginOnNetWork(String url) {

            }

            @Override
            public void succeedOnResult(String url, Object entity) {
                if (entity instanceof GiftDetailInfo) {
                    giftDetailInfo = (GiftDetailInfo) entity;
                    LogUtil.d("checkgift",giftDetailInfo.toString());
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
                    refreshView();
                    requesRob();
                }

            }

            @Override
            public void failedOnError(String url, int code, String msg) {
                // With the network up, the failure is reported as no data, a state this override
                // passes only to the base class. With the network down, it shows the fail state
                // handled above.
                if (NetworkUtil.isNetworkAvailable(WeedOutGiftActivity.this)) {
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
                } else {
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
                }

            }
        }, new HandleJson() {
            @Override
            public Object HandlerJsonToEntity(String jsonData) throws JsonSyntaxException {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, GiftDetailInfo.class);
            }
        }, DataInterface.getGiftDetails(id + ""));
    }


    /**
     * Note that tv_gift_exchange is filled from gameinfo.gift and tv_gift_intr from exchange. The
     * fields are rendered as HTML, and the button is synced last because checkAndUpdata needs
     * giftDetailInfo.
     */
    public void refreshView() {
        tv_gift_name.setText(giftDetailInfo.gameinfo.haoname);
        tv_gift_content.setText(Html.fromHtml(giftDetailInfo.content));
        tv_gift_exchange.setText(Html.fromHtml(giftDetailInfo.gameinfo.gift));
        tv_gift_intr.setText(Html.fromHtml(giftDetailInfo.exchange));

        ImageLoader4nostra13.getInstance().displayImage(giftDetailInfo.gameinfo.picurl, iv_icon, R.color.default_bg);
        checkAndUpdata();

    }



    /**
     * Leaves the previous text when no card has been fetched.
     */
    public void  updataCardInfo(){
        if(null != giftCard){
            tv_cardinfo.setText(giftCard.cardinfo);
        }
    }
    /**
     * Builds the ratio text followed by a fixed suffix, colouring only the ratio part. Integer
     * halving decides the colour: total 10 with remain 4 gives 5 > 4, so red; remain 5 gives
     * green; total 11 halves to 5, so remain 5 is also green.
     */
    private SpannableStringBuilder getRemainString(int total, int remain) {
        String ratio = CountUtils.getRatio(total, remain);
        int color = total / 2 > remain ? Color.RED : getResources().getColor(R.color.green_bg);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ratio + " 剩余");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableStringBuilder.setSpan(colorSpan, 0, ratio.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
