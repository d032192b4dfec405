/*
 * Loads one gift pack from the server by its id, shows its details, lets the user claim a code,
 * and mirrors the download or install state of the pack's game in a status button. onCreate
 * registers a download observer, reads the "id" and "gameid" extras, builds the views and posts
 * the detail request. On success the result is stored in giftDetailInfo and gameId may be replaced
 * with the server's id. refreshView then fills the screen and calls checkAndUpdata. The claim
 * button goes through login or a check screen, and their results come back through
 * onActivityResult into requestGift, whose flag picks both the request and the parser. Every
 * completed download operation re-runs checkAndUpdata, so the button follows the cached game row.
 */
package com.zenvono.helper.gift.detail;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.zenvono.helper.check.CheckActivity;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.entity.GiftCard;
import com.zenvono.helper.entity.GiftDetailInfo;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.Rsa;
import com.zenvono.helper.user.UserCore;
import com.zenvono.member.LoginActivity;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.custom.UmengRecorder;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_gift_name;     // 礼包名称
    private TextView tv_gift_time;     // 截止时间
    private TextView tv_gift_remain;   // 礼包数量
    private TextView tv_gift_content;  // 礼包内容
    private TextView tv_gift_exchange; // 兑换方式
    private TextView btn_status;      // 下载状态按钮
    private ProgressBar progressBar;
    private ImageView iv_icon;
    WebView tv_gift_intr; // 礼包介绍;

    /**
     * Comes from the "id" extra and defaults to 0 when it is missing; it is appended as a string
     * to both the detail request and the claim request.
     */
    private int id; // 礼包ID
    private AlertDialog alertDialog;
    /**
     * Stays null until refreshData succeeds; checkAndUpdata tolerates null, but the share, claim
     * and clickBtnGroup fallback paths read it.
     */
    private GiftDetailInfo giftDetailInfo;
    private ViewGroup root;
    /**
     * Starts as the "gameid" extra, which may be null, and is overwritten with the server's
     * gameinfo.id when that id is non-zero; it keys every dataCache lookup and the local game
     * table query.
     */
    public String gameId;
    /**
     * Set in onCreate, so clickBtnGroup must not run before onCreate has finished.
     */
    private DownloadManager mdm;

    /**
     * Registered in onCreate; each completed download operation redraws the status button from the
     * cached row for gameId.
     */
    private DBObserver.OperationOb downloadOb = new DBObserver.OperationOb() {

        @Override
        public void onOperationComplete(DBObserver.BaseOperator operator, String result) {
            checkAndUpdata();
        }
    };

    /**
     * Has three outcomes. If a cached row exists and the detail is loaded, the button is drawn
     * from that row. If there is no cached row and the detail's game has no Android download link,
     * a disabled preview button is shown. Otherwise the button is left as it was, which also
     * covers a cached row arriving before the detail.
     */
    private void checkAndUpdata() {
        Game4DB game4db = dataCache.query(this, gameId);
        if (game4db != null && giftDetailInfo != null) {
            LogUtil.d("checkErr", "game4db  " + game4db.toString());
            // The row is drawn only when its id matches gameId exactly.
            if (game4db.id.equals(gameId)) {
                updataButton(game4db);
            }
        } else if (giftDetailInfo != null && giftDetailInfo.gameinfo != null
                && TextUtils.isEmpty(giftDetailInfo.gameinfo.androiddownload)) {

            // Without a download link there is nothing to download, so the preview button is
            // disabled and clicks never reach clickBtnGroup.
            progressBar.setVisibility(View.INVISIBLE);
            btn_status.setBackgroundResource(R.color.main_bg);
            btn_status.setVisibility(View.VISIBLE);
            btn_status.setText("预告");
            btn_status.setTextColor(getResources()
                    .getColor(R.color.main_title));
            btn_status.setEnabled(false);
        }
    }

    /**
     * Maps the stored status to the button's text, colours and enabled state. The progress bar is
     * visible only for DOWNLOADING and PAUSEING. Any status not listed leaves the button
     * untouched.
     */
    private void updataButton(Game4DB game4db) {
        if (game4db != null) {
            // An empty download link overrides whatever status was stored and forces the preview
            // state; this changes the status field of the passed object itself.
            if(TextUtils.isEmpty(game4db.androiddownload)){
                game4db.status=Status.FORESHOW;
            }
            switch (game4db.status) {
                case Status.COMPLETE:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("安装");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                case Status.INSTALLED:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("运行");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                case Status.BEGIN:
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("下载");
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                case Status.DOWNLOADING:
                    // The transparent background lets the progress bar show. For example, precent
                    // 42 gives the text "42%" and progress 42.
                    btn_status.setBackgroundResource(android.R.color.transparent);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText(game4db.precent + "%");
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(game4db.precent);
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                case Status.FORESHOW:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.main_title));
                    btn_status.setBackgroundResource(R.color.main_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("预告");
                    // Disabled, so a preview game cannot be queued from this button.
                    btn_status.setEnabled(false);
                    break;
                case Status.INSTALLING:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    // The button stays enabled, but clickBtnGroup has no INSTALLING case, so a
                    // click does nothing here.
                    btn_status.setText("读取");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                case Status.PAUSEING:
                    btn_status.setBackgroundResource(android.R.color.transparent);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(game4db.precent);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("继续");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                case Status.NEED_UPDATA:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("更新");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                case Status.WAITING_IN_QUEUE:
                    progressBar.setVisibility(View.INVISIBLE);
                    btn_status.setBackgroundResource(R.color.green_bg);
                    btn_status.setVisibility(View.VISIBLE);
                    btn_status.setText("等待");
                    btn_status.setEnabled(true);
                    btn_status.setTextColor(getResources().getColor(
                            R.color.white_bg));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prefers the cached row, falls back to a row built from giftDetailInfo, and returns without
     * acting if both are null. Each click only asks mdm or the system to act; the visible state is
     * redrawn later by downloadOb.
     */
    public void clickBtnGroup() {

        Game4DB game4db = dataCache.query(this, gameId);

        if (game4db == null) {
            game4db = giftDetailInfo.getGame4DB(gameId);
        }
        if (game4db == null) {
            return;
        }

        switch (game4db.status) {
            // 未开始下载
            case Status.BEGIN:
                // The "队列中" text is set only when addTask reports success; otherwise the button
                // keeps its old text until the observer redraws it.
                if (mdm.addTask(game4db)) {
                    btn_status.setText("队列中");
                }
                break;
            // 下载中
            case Status.DOWNLOADING:
                // The observer's redraw after pausing turns the button into "继续" with the progress
                // kept.
                mdm.pauseTask(game4db);
                break;
            case Status.NEED_UPDATA:
                if (mdm.addTask(game4db)) {
                    btn_status.setText("队列中");
                }
                break;
            case Status.PAUSEING:
                if (mdm.addTask(game4db)) {
                    btn_status.setText("队列中");
                }
                break;
            case Status.WAITING_IN_QUEUE:
                // Tapping a queued item removes it from the queue rather than starting it.
                mdm.cancelTask(game4db);
                break;
            case Status.COMPLETE:
                // The game id is recorded on the application before the installer starts. The APK
                // is expected in the download directory under a file named after the game id.
                ZenvoNoApplication.getApplication().setInstallingGameId(game4db.id);
                AppUtil.installApk(this,
                        new File(AppUtil.getDownloadPath(), game4db.id));
                break;
            case Status.INSTALLED:
                // Launches the installed game by its package name.
                AppUtil.playGame(this, game4db.packageName);
                break;
            default:
                break;
        }
    }

    /**
     * The empty view is shown last because changeEmptyViewState only touches the layout once
     * initView has set root.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registDownloadOb(downloadOb);
        super.onCreate(savedInstanceState);
        mdm = DownloadManager.getInstance(this);
        setContentView(R.layout.activity_gift_detail);
        id = getIntent().getIntExtra("id", 0);
        gameId = getIntent().getStringExtra("gameid");
        initView();
        bindListener();
        refreshData();
        // The content stays hidden behind the empty view until the detail request reports success.
        changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an analytics event on every resume, not just on first creation.
        UmengRecorder.onEvent(this, "detail_gift");
    }

    private void initView() {
        root = (ViewGroup) findViewById(R.id.root);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_gift_name = (TextView) findViewById(R.id.tv_gift_name);
        tv_gift_time = (TextView) findViewById(R.id.tv_gift_time);
        tv_gift_remain = (TextView) findViewById(R.id.tv_gift_remain);
        tv_gift_content = (TextView) findViewById(R.id.tv_gift_content);
        tv_gift_exchange = (TextView) findViewById(R.id.tv_gift_exchange);
        tv_gift_intr = (WebView) findViewById(R.id.tv_gift_intr);
        btn_status = (TextView) findViewById(R.id.btn_status);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // The intro is rendered as static HTML with JavaScript off, a 15 default font size and
        // single-column layout, so long lines wrap to the screen width.
        tv_gift_intr.getSettings().setJavaScriptEnabled(false);
        tv_gift_intr.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        tv_gift_intr.getSettings().setDefaultFontSize(15);
        tv_gift_intr.getSettings().setDefaultFixedFontSize(15);
        tv_gift_intr.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        tv_gift_intr.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    /**
     * All four clickable views are routed to onClick below.
     */
    private void bindListener() {
        findViewById(R.id.btn_get).setOnClickListener(this);
        findViewById(R.id.iv_block).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.btn_group).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_block:
                // The game screen receives the id under the key "gameId", spelled differently from
                // the "gameid" extra this activity reads.
                intent = new Intent(this, GameDetailsActivity.class);
                intent.putExtra("gameId", gameId);
                startActivity(intent);
                break;
            case R.id.btn_group:
                clickBtnGroup();
                break;
            case R.id.iv_share:
                startActivity(getShareIntent());
                break;
            case R.id.btn_get:
                // Claims are ignored until the detail has loaded.
                if (giftDetailInfo != null) {
                    if (!UserCore.getInstance().hasUserInfo(this)) {
                        /**
                         * 未登录时：amount 不为空且不为 "0" 跳转登录页面，否则跳转验证页面
                         */
                        if (!TextUtils.isEmpty(giftDetailInfo.gameinfo.amount)
                                && !giftDetailInfo.gameinfo.amount.equals("0")) {
                            intent = new Intent(this, LoginActivity.class);
                            // The login result comes back through onActivityResult with
                            // CODE_USER_STATUS and leads to the logged-in claim request.
                            startActivityForResult(intent, LoginActivity.CODE_USER_STATUS);
                        } else {
                            intent = new Intent(this, CheckActivity.class);
                            // A successful check leads to the anonymous claim request,
                            // requestGift(false).
                            startActivityForResult(intent, CheckActivity.REQUEST_CHECK_RESULT);
                        }
                    } else {
                        // Logged-in users skip both screens and request the code directly.
                        requestGift(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The custom layout is set on the dialog window after show(). The shared alertDialog field is
     * reassigned, so "btn_iknow" cancels this dialog.
     */
    private void showAppInstalledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(
                getLayoutInflater().inflate(R.layout.dialig_gift_warning, null));
        alertDialog.getWindow().findViewById(R.id.btn_install)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        alertDialog.getWindow().findViewById(R.id.btn_iknow)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });

    }

    /**
     * The claim answer arrives asynchronously, so the dialog is built only while this activity is
     * in the foreground and not finishing; otherwise the code is dropped and a line is logged.
     */
    private void showGetGiftDialog(final String num) {
        String className = getClass().getSimpleName();
        if (AppUtil.isActivityOnForeground(this, className) && !isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().setContentView(
                    getLayoutInflater().inflate(R.layout.dialig_gift_get, null));
            ((TextView) alertDialog.getWindow().findViewById(R.id.tv_gift_num))
                    .setText(num);
            alertDialog.getWindow().findViewById(R.id.btn_install)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Passes the claimed code to AppUtil.copy, then closes the dialog.
                            AppUtil.copy(num, GiftDetailActivity.this);
                            alertDialog.cancel();
                        }
                    });
            alertDialog.getWindow().findViewById(R.id.btn_iknow)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
        } else {
            LogUtil.i("AlertUtils", "in showDialog() will return !");
        }
    }

    /**
     * Returns true only when the game table has a row for gameId whose status is INSTALLED. A null
     * cursor or zero rows gives false.
     */
    private boolean checkAppInstalled() {
        Cursor cursor = DBOperatorHelper.getInstance(this)
                .query(Tables.Game.COLUMNS, "gm_id=?", new String[]{gameId});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Game4DB localGame = Game4DB.getInstanceFromRowCursor(cursor);
                if (localGame.status == Status.INSTALLED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a successful login leads to the logged-in request and only a passed check to the
     * anonymous one. Cancelled results and unknown request codes do nothing, and super is called
     * in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("checkgift", "requestCode " + requestCode + "resultCode " + resultCode);
        switch (requestCode) {
            case LoginActivity.CODE_USER_STATUS:
                if (resultCode == LoginActivity.CODE_SUCCESS) {
                    requestGift(true);
                }
                break;
            case CheckActivity.REQUEST_CHECK_RESULT:
                if (resultCode == CheckActivity.SUCRESS) {
                    requestGift(false);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * loginUser chooses both the request parameters (UserCore.getLoginGift or
     * DataInterface.getGiftNum) and how the reply is parsed. A logged-in reply holds a "cardinfo"
     * array whose elements are each passed through Rsa.decryptByPublic and joined in order into
     * one code. The "isget" and "received" values are copied across. A JSONException returns null,
     * which fails the instanceof check below, so no dialog appears. The anonymous reply is mapped
     * by Gson as a whole.
     */
    private void requestGift(final boolean loginUser) {
        new NormalThread().excute4Post(this, "http://api.giftcenter.example/index.php",
                new NetBase() {

                    @Override
                    public void beginOnNetWork(String url) {
                    }

                    @Override
                    public void succeedOnResult(String url, Object result) {
                        if (result instanceof GiftCard) {
                            GiftCard gift = (GiftCard) result;
                            // Shows the joined card text as the code to copy.
                            showGetGiftDialog(gift.cardinfo);
                        }
                    }

                    @Override
                    public void failedOnError(String url, int err, String detail) {
                        // Every error shows the same short toast, with no retry.
                        Toast.makeText(GiftDetailActivity.this, "获取礼包失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }, new HandleJson() {

                    @Override
                    public Object HandlerJsonToEntity(String jsontext)
                            throws JsonSyntaxException {
                        LogUtil.d("checkGift", "gift " + jsontext);
                        if (loginUser) {
                            try {
                                JSONObject job = new JSONObject(jsontext);
                                JSONArray jsonArray = job.getJSONArray("cardinfo");
                                StringBuffer sbTemp = new StringBuffer();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    sbTemp.append(Rsa.decryptByPublic(jsonArray.getString(i)));
                                }
                                GiftCard temp = new GiftCard();
                                temp.isget = job.getBoolean("isget");
                                temp.received = job.getInt("received");
                                temp.cardinfo = sbTemp.toString();
                                return temp;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return null;
                            }
                        } else {
                            return new Gson().fromJson(jsontext, GiftCard.class);
                        }
                    }
                }, loginUser ? UserCore.getLoginGift(this, id + "")
                        : DataInterface.getGiftNum(this, id + ""));
    }

    /**
     * Reads gameinfo directly, so it needs a loaded detail.
     */
    private Intent getShareIntent() {
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("code", ShareDialogActivity.SHARE_GIFT);
        intent.putExtra("key_gamename", giftDetailInfo.gameinfo.gamename);
        intent.putExtra("key_giftname", giftDetailInfo.gameinfo.haoname);
        intent.putExtra("key_pic_url", giftDetailInfo.gameinfo.picurl);
        return intent;
    }


    /**
     * Hides every child of root, including the empty view once it has been added.
     */
    private void hideContentView() {
        for (int i = 0; i < root.getChildCount(); i++) {
            root.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Makes every child of root visible, which is why the SUCCESS branch removes the empty view
     * before calling this.
     */
    private void showContentView() {
        for (int i = 0; i < root.getChildCount(); i++) {
            root.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * START and FAIL both hide the content and attach the empty view. The parent check stops a
     * second addView, which Android rejects for a view that already has a parent. SUCCESS detaches
     * the empty view and shows the content. NO_DATA changes nothing here, and super runs for every
     * state.
     */
    @Override
    protected void changeEmptyViewState(int state) {
        if (root != null) {
            if (state == IMessageSender.DATA_REFRESH_START) {
                hideContentView();
                if (getEmptyView().getParent() == null) {
                    root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else if (state == IMessageSender.DATA_REFRESH_FAIL) {
                hideContentView();
                if (getEmptyView().getParent() == null) {
                    root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else if (state == IMessageSender.DATA_REFRESH_SUCCESS) {
                root.removeView(getEmptyView());
                showContentView();
            }
        }
        super.changeEmptyViewState(state);
    }

    /**
     * Posts the detail request for id. On success it stores the result, adopts the server's game
     * id, reveals the content and fills it. On failure it shows NO_DATA while the network is up
     * and FAIL while it is down.
     */
    @Override
    public void refreshData() {
        new NormalThread().excute4Post(this, "http://api.giftcenter.example/index.php",
                new NetBase() {

                    @Override
                    public void beginOnNetWork(String url) {

                    }

                    @Override
                    public void succeedOnResult(String url, Object result) {
                        if (result instanceof GiftDetailInfo) {
                            giftDetailInfo = (GiftDetailInfo) result;
                            if (giftDetailInfo != null && giftDetailInfo.gameinfo != null
                                    && giftDetailInfo.gameinfo.id != 0) {
                                // For example, a server id of 1024 replaces gameId with "1024"; an
                                // id of 0 keeps the value from the extra.
                                gameId = giftDetailInfo.gameinfo.id + "";
                            }
                            LogUtil.d("checkgift", giftDetailInfo.toString());
                            changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
                            refreshView();
                        }
                    }

                    @Override
                    public void failedOnError(String url, int err, String detail) {
                        if (NetworkUtil.isNetworkAvailable(GiftDetailActivity.this)) {
                            changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
                        } else {
                            changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
                        }
                    }
                }, new HandleJson() {

                    @Override
                    public Object HandlerJsonToEntity(String jsontext)
                            throws JsonSyntaxException {
                        return new Gson().fromJson(jsontext, GiftDetailInfo.class);
                    }
                }, DataInterface.getGiftDetails(id + ""));
    }

    /**
     * Assumes giftDetailInfo and its gameinfo are set. total is a string parsed with
     * Integer.valueOf, and a null total hides the remain line. exchange is shown as HTML text, and
     * instruction is loaded into the WebView with no base URL. The method ends with checkAndUpdata
     * so the button matches the fetched game.
     */
    public void refreshView() {
        tv_gift_name.setText("【" + giftDetailInfo.gameinfo.gamename + "】 "
                + giftDetailInfo.gameinfo.haoname);
        tv_gift_time.setText("截止时间 : "
                + CountUtils.getDate(giftDetailInfo.gameinfo.endtime));
        if (giftDetailInfo.gameinfo.total != null) {
            tv_gift_remain.setText(getRemainString(
                    Integer.valueOf(giftDetailInfo.gameinfo.total),
                    giftDetailInfo.gameinfo.remain));
        } else {
            tv_gift_remain.setVisibility(View.INVISIBLE);
        }
        tv_gift_content.setText(giftDetailInfo.gameinfo.gift);
        tv_gift_exchange.setText(Html.fromHtml(giftDetailInfo.exchange));
        tv_gift_intr.loadDataWithBaseURL(null, giftDetailInfo.instruction,
                "text/html", "utf-8", null);

        ImageLoader4nostra13.getInstance().displayImage(
                giftDetailInfo.gameinfo.picurl, iv_icon, R.color.default_bg);
        checkAndUpdata();
    }

    /**
     * Only the ratio text from CountUtils.getRatio is coloured, not " 剩余". The test uses integer
     * division: total 100 with remain 40 gives 50 > 40, so red; remain 50 is green; total 5 with
     * remain 2 gives 2 > 2, false, so green.
     */
    private SpannableStringBuilder getRemainString(int total, int remain) {
        String strRemain = CountUtils.getRatio(total, remain);

        // 如果剩余的少于一半就显示红色
        int color;
        if (total / 2 > remain) {
            color = Color.RED;
        } else {
            color = getResources().getColor(R.color.green_bg);
        }

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(strRemain + " 剩余");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        strBuilder.setSpan(colorSpan, 0, strRemain.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return strBuilder;
    }

}
