/*
 * Shows a share screen whose three platform labels come from a server message, and whose taps
 * share a fixed coin-reward text. Logged-out users are sent to LoginActivity first. onCreate
 * covers the content with the empty view and calls refreshData. The parsed list of three strings
 * is stored in msgs, the empty view is removed, and refreshView writes the strings into the
 * labels. The button opens ShareDialogActivity with the coin code, while each label calls
 * ShareHelper for its own platform directly. The PlatformActionListener methods handle share
 * outcomes: cancel and error post a toast through handler, and completion reports a platform code
 * through UserCore.sendShareCoin.
 */
package com.zenvono.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.ShareDialogActivity;
import cn.sharesdk.ShareHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.UserCore;
import com.game.alarm.R;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriendsActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Each of the three label taps passes this as the share text; the button path gives
     * ShareDialogActivity only the coin code.
     */
    private static final String SHARE_CONTENT = " 我在[示例助手]领取了可以兑换各种礼包的金币，小伙伴们赶紧来下载：http://app.example";

    //the root view
    private ViewGroup root;
    /**
     * refreshView replaces these labels' texts with msgs entries 0, 1 and 2 in that order, and
     * each label also works as a share button for its platform.
     */
    private TextView tv_qzone, tv_sina, tv_wx;
    /**
     * Created during field initialisation on the main thread, so the runnable posted from the
     * share callbacks shows its Toast on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        // root must be set before changeEmptyViewState is called, because while root is null the
        // override only calls super.
        root = (ViewGroup) findViewById(R.id.root);

        findViewById(R.id.btn_share).setOnClickListener(this);

        tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_qzone = (TextView) findViewById(R.id.tv_qzone);
        tv_sina = (TextView) findViewById(R.id.tv_sina);

        tv_wx.setOnClickListener(this);
        tv_sina.setOnClickListener(this);
        tv_qzone.setOnClickListener(this);

        // State 0 covers the content with the empty view until refreshData succeeds and switches
        // to state 2.
        changeEmptyViewState(IMessageSender.DATA_REFRESH_START);
        refreshData();
        ShareSDK.initSDK(this);
    }

    @Override
    protected void changeEmptyViewState(int emptyViewState) {
        if (root != null) {
            if (emptyViewState == IMessageSender.DATA_REFRESH_START) {
                hideContentView();
                if (getEmptyView().getParent() == null) {
                    root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else if (emptyViewState == IMessageSender.DATA_REFRESH_FAIL) {
                hideContentView();
                if (getEmptyView().getParent() == null) {
                    root.addView(getEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else if (emptyViewState == IMessageSender.DATA_REFRESH_SUCCESS) {
                root.removeView(getEmptyView());
                showContentView();
            }
        }
        // The base class receives every state, whether or not root is set.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                if (UserCore.getInstance().getUserInfo(this) != null){
                    startActivity(getShareIntent());
                }else{
                    startActivityForResult(new Intent(this,LoginActivity.class),LoginActivity.CODE_USER_STATUS);
                }
                break;
            case R.id.tv_wx:
                if (UserCore.getInstance().getUserInfo(this) != null){
                    // Shares the coin text straight to the named platform with no dialog; the two
                    // trailing arguments are left null.
                    ShareHelper.share(ShareDialogActivity.SHARE_COIN, WechatMoments.NAME,this,SHARE_CONTENT,null,null);
                }else{
                    startActivityForResult(new Intent(this,LoginActivity.class),LoginActivity.CODE_USER_STATUS);
                }
                break;
            case R.id.tv_sina:
                if (UserCore.getInstance().getUserInfo(this) != null){
                    ShareHelper.share(ShareDialogActivity.SHARE_COIN, SinaWeibo.NAME,this,SHARE_CONTENT,null,null);
                }else{
                    startActivityForResult(new Intent(this,LoginActivity.class),LoginActivity.CODE_USER_STATUS);
                }
                break;
            case R.id.tv_qzone:
                if (UserCore.getInstance().getUserInfo(this) != null){
                    ShareHelper.share(ShareDialogActivity.SHARE_COIN, QZone.NAME,this,SHARE_CONTENT,null,null);
                }else{
                    startActivityForResult(new Intent(this,LoginActivity.class),LoginActivity.CODE_USER_STATUS);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login the share dialog opens, once user info is confirmed present
        // again; any other result code only reaches super.
        if (requestCode == LoginActivity.CODE_USER_STATUS){
            switch (resultCode){
                case LoginActivity.CODE_SUCCESS:
                    if (UserCore.getInstance().getUserInfo(this) != null){
                        startActivity(getShareIntent());
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the dialog intent, carrying the coin share code under the extra key "code".
     */
    private Intent getShareIntent() {
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("code", ShareDialogActivity.SHARE_COIN);
        return intent;
    }

    @Override
    protected void refreshData() {
        // Posts with the parameters from DataInterface.getShareActivityMsg; NormalThread runs the
        // HandleJson parser below on the reply and hands its result to the NetBase callbacks.
        new NormalThread().excute4Post(this, "http://api.example/index.php", new NetBase() {

            @Override
            public void beginOnNetWork(String tag) {

            }

            // Only an ArrayList counts as data. A null result from the parser never comes here:
            // NormalThread hands it to failedOnError.
            @Override
            public void succeedOnResult(String tag, Object response) {
                // A non-null result of any other type is ignored, which leaves the empty view in
                // place.
                if (response instanceof ArrayList) {
                    msgs = (List<String>) response;
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
                    refreshView();
                }
            }

            @Override
            public void failedOnError(String tag, int errorType, String errorMsg) {
                // With a network available, the failure is treated as no data, a state the
                // override above only passes to super. Without a network, the fail state covers
                // the content with the empty view.
                if (NetworkUtil.isNetworkAvailable(ShareFriendsActivity.this)) {
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
                } else {
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
                }

            }
        }, new HandleJson() {

            @Override
            public Object HandlerJsonToEntity(String message) throws JsonSyntaxException {
                List<String> labels = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject listObject = jsonObject.getJSONObject("list");
                    labels.add(listObject.getString("msg[0]"));
                    labels.add(listObject.getString("msg[1]"));
                    labels.add(listObject.getString("msg[2]"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    labels.clear();
                    labels = null;
                }
                return labels;
            }
        }, DataInterface.getShareActivityMsg());
    }

    /**
     * Replaced by the parsed list on success. It starts empty, so refreshView leaves the labels as
     * laid out until data arrives.
     */
    List<String> msgs = new ArrayList<String>();
    /**
     * Reads resultText when it runs, so it shows whichever message was set last before it ran.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(ShareFriendsActivity.this, resultText, Toast.LENGTH_SHORT).show();
        }
    };
    private String resultText;

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.d("share", "on onCancel");
        resultText = "分享取消";
        handler.post(runnable);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        LogUtil.d("share", "on onComplete");
        // Platform code sent with the reward: 1 for WechatMoments, 2 for SinaWeibo, 3 for QQ, and
        // 0 for any platform name not matched.
        String code = "0";
        if (WechatMoments.NAME.equals(platform.getName())) {
            code = "1";
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            code = "2";
        } else if (QQ.NAME.equals(platform.getName())) {
            code = "3";
        }
        // Completion posts no toast; the only action is the reward request.
        UserCore.getInstance().sendShareCoin(this, code);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        LogUtil.d("share", "on error" +throwable.getMessage());
        resultText = "分享失败";
        handler.post(runnable);
    }

    public void refreshView() {
        // Needs at least three entries. With fewer, or with null, the labels keep their current
        // text; any extra entries are ignored.
        if (msgs != null && msgs.size() >= 3) {
            tv_wx.setText(msgs.get(0));
            tv_sina.setText(msgs.get(1));
            tv_qzone.setText(msgs.get(2));
        }
    }
}
