/*
 * Runs the launch screen: it sets up analytics, phone and traffic helpers, rebuilds the
 * home-screen shortcut when its configured version changes, and checks connectivity. With a
 * network it posts a request for a boot message, and the picture URL in that message is loaded by
 * the image loader in the background. The loader's callback fills converBitmap and raises
 * bitmapReady. A delayed message decides what happens next. onResume posts it and onPause removes
 * it. If the picture is ready, the ad is shown and the message is posted again for the ad's
 * duration; otherwise the main tab screen starts and this activity finishes.
 */
package com.zenvono.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zenvono.ZenvoNoApplication;
import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.entity.BootMessage;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.util.ShortCutUtils;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用启动页面 加载广告页面
 */
public class SplashActivity extends BaseActivity {
    public static final String TAG = "SplashActivity";

    /**
     * What of the only message the handler posts; it marks that a wait on the splash screen has
     * run out.
     */
    public static final int MSG_NO_TIME = 0;
    private boolean isBackFromNetSetting = false;
    private Dialog dialog ;
    /**
     * Raised by the image loader's callback once the ad picture is in memory and lowered again by
     * showPic, so the handler shows the ad on one pass and leaves on the next.
     */
    private boolean bitmapReady = false;

    /**
     * Stays null when the boot request fails or returns another type; then no picture is loaded,
     * bitmapReady stays false and the handler goes straight to the main screen.
     */
    private BootMessage bootMessage;
    private SharedPreferences prefferences;

    /**
     * Each MSG_NO_TIME either shows the ad and re-arms itself, or moves to the main screen.
     * Example: the picture loads before 1500 ms and linked is "5000", so the ad shows at 1500 ms
     * and the main screen starts at 6500 ms; if the picture loads later, the main screen starts at
     * 1500 ms with no ad.
     */
    private Handler checkHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_NO_TIME:

                if (bitmapReady) {

                    long time = 3000;
                    if (bootMessage != null) {
                        try {

                            // The ad's display time in milliseconds comes from the getlinked
                            // field; a null or non-numeric value throws, is swallowed, and leaves
                            // the 3000 ms default.
                            time = Long.parseLong(bootMessage.getlinked());
                        }
                        catch (Exception e) {
                        }
                    }

                    //显示广告图片
                    showPic();

                    //延时处理
                    sendEmptyMessageDelayed(MSG_NO_TIME, time);
                }
                else {

                    //没有广告图片，加载主界面布局

                    if (!isFinishing()) {


                        // Reached when no picture was ready at the first wait, or on the pass
                        // after the ad was shown, because showPic lowers bitmapReady.
                        nextActivityShow();
                        finish();
                        // Zero animations remove the transition between the splash and the main
                        // screen; the call follows startActivity and finish so it applies to this
                        // switch.
                        overridePendingTransition(0, 0);
                    }
                }

                break;
            }
        }
    };

    /**
     * Order matters: the preferences are opened before createSingleDeskShortCut reads them, and
     * checkNetState, which may start the boot request, runs last.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);

        setContentView(R.layout.activity_splash);

        TestinAgent.init(this,getString(R.string.test_in_app_key));
      LoginUserMsg userInfo = UserCore.getInstance().getUserInfo(this);
        if (userInfo != null) {
            TestinAgent.setUserInfo(userInfo.userinfo.userid);
        }
        //手机流量统计
        ((ZenvoNoApplication)getApplicationContext()).refreshFlowData();
        PhoneUtil.init(this);
        // Private preferences file holding the shortcut version last written.
        prefferences = getSharedPreferences("zenvono_sp", Context.MODE_PRIVATE);
        setExitWithToast(true);

        createSingleDeskShortCut();
        checkNetState();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first check runs 1500 ms after each resume, giving the boot request and picture load
        // that long before the screen moves on.
        checkHandler.sendEmptyMessageDelayed(MSG_NO_TIME, 1500);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the pending check keeps a paused splash from starting the main screen while in
        // the background; onResume posts a fresh one.
        checkHandler.removeMessages(MSG_NO_TIME);
    }

    /**
     * Rebuilds the desktop shortcut once for each value of the desk_shortcut_version string,
     * compared with the stored KEY_SP_VERSION ("0" when never written). Example: stored "0" and
     * resource "2" differ, so the shortcut is checked and recreated and "2" is stored; the next
     * launch finds them equal and does nothing.
     */
    private void createSingleDeskShortCut() {
        String deskShortCutV = prefferences.getString("KEY_SP_VERSION", "0");
        String configDeskShortCutV = getString(R.string.desk_shortcut_version);
        LogUtil.d(TAG, "deskShortCutV " + deskShortCutV + " configDeskShortCutV " + configDeskShortCutV);


        if (!deskShortCutV.equals(configDeskShortCutV)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // The shortcut lookup runs off the main thread; only its boolean comes back to
                    // onPostExecute on the main thread.
                    return ShortCutUtils.hasShortcut(getApplicationContext());
                }

                @Override
                protected void onPostExecute(Boolean value) {
                    if (!value) {
                        LogUtil.d(TAG, "不存在快捷方式，开始创建快捷方式.");
                        ShortCutUtils.createDeskShortCut(SplashActivity.this);
                        // Both branches store the version so the work is not repeated; commit
                        // writes synchronously.
                        prefferences.edit()
                                .putString("KEY_SP_VERSION", getString(R.string.desk_shortcut_version)).commit();
                    }
                    else {
                        LogUtil.d(TAG, "有快捷方式了，删除以前的再创建一个.");

                        // An existing shortcut is deleted first so only one remains after the new
                        // one is created.
                        ShortCutUtils.deleteShortCut(getApplicationContext());

                        ShortCutUtils.createDeskShortCut(SplashActivity.this);

                        prefferences.edit()
                                .putString("KEY_SP_VERSION", getString(R.string.desk_shortcut_version)).commit();
                    }
                }
            }.execute();
        }

    }

    /**
     * Toast only; checkNetState calls it when the connection is mobile data.
     */
    public static void useNet(Context context) {
        Toast.makeText(context, "当前使用移动网络", Toast.LENGTH_SHORT).show();
    }

    public static void useWifiNet(Context context) {
        Toast.makeText(context, "当前使用wifi网络", Toast.LENGTH_SHORT).show();

    }


    /**
     * Tells the user the network kind and starts the boot request only when a network is
     * available; without one, a toast is shown and the handler later moves on without an ad, since
     * bootMessage stays null.
     */
    protected void checkNetState() {

        if (NetworkUtil.isNetworkAvailable(this)) {
            if (NetworkUtil.is3G(this)) {

                useNet(this);

            }
            // Wi-Fi is detected from the active network's type; getActiveNetworkInfo may return
            // null, which skips that toast.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                int nType = info.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    useWifiNet(this);

                }
            }
            requestBootMsg();
        } else if (!NetworkUtil.isNetworkAvailable(this)) {

            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();

        } else {
            String buttonRadicalTitle = "";
            String buttonConservativeTitle = "";
            String title = "";

            DialogInterface.OnClickListener clickListenerRadical = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    isBackFromNetSetting = true;
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

                }
            };
            DialogInterface.OnClickListener clickListenerConservative = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                    intent.putExtra("net_less", true);
                    startActivity(intent);
                    finish();
                }
            };
            DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                        exitWithToastHint(dialog);
                        return true;
                    }
                    return false;
                }
            };
            if (isAirModeOn(this)) {
                title = "当前为飞行模式";
                buttonConservativeTitle = "";
            }

            showDialogWhenActivityNotDraw(this, -1, null, clickListenerRadical, clickListenerConservative, title,
                    buttonRadicalTitle, buttonConservativeTitle, false, onKeyListener);
                    

        }
    }

    /**
     * Reads the airplane setting with 0 as the default when it is absent, so only a stored value
     * of 1 counts as on.
     */
    public static boolean isAirModeOn(Context context) {
        int isAirOpen = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

        return isAirOpen == 1;

    }

    /**
     * Builds and shows an alert dialog from the given parts. Nothing happens for a null context.
     * The icon is set only for a positive resource id and the title only when non-empty. The
     * message, both buttons, cancelability and key listener are always applied.
     */
    public void showDialogWhenActivityNotDraw(Context context, int icon, String title,
            DialogInterface.OnClickListener clickListenerRadical, DialogInterface.OnClickListener clickListenerConservative, String message,
            String radicalButtonTitle, String conservativeButtonTitle, boolean cancelAble, DialogInterface.OnKeyListener onKeyListener) {
        if (context != null) {
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            if (icon > 0) {
                build.setIcon(icon);
            }
            if (title != null && title.length() != 0) {
                build.setTitle(title);
            }

            build.setMessage(message);
            build.setPositiveButton(radicalButtonTitle, clickListenerRadical);
            build.setNegativeButton(conservativeButtonTitle, clickListenerConservative);
            build.setCancelable(cancelAble);
            build.setOnKeyListener(onKeyListener);
            build.show();
        }
    }

    private Bitmap converBitmap;
    private AlertDialog.Builder builder;
    /**
     * Ad images are cached in memory and on disk and scaled exactly to the target view. They are
     * decoded as RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions adImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Posts the boot request through NormalThread with the parameters from
     * DataInterface.getBootMsg(). The HandleJson callback turns the response body into a
     * BootMessage with Gson, and malformed JSON surfaces as JsonSyntaxException.
     */
    private void requestBootMsg() {

        //请求启动信息
        NormalThread thread = new NormalThread();
        thread.excute4Post(this, "http://api.bootinfo.example/index.php", new NetBase() {

            @Override
            public void succeedOnResult(String url, Object obj) {
                // Only a BootMessage result is kept and followed by the picture load; any other
                // object is ignored.
                if (obj instanceof BootMessage) {
                    bootMessage = (BootMessage) obj;
                    setCover();
                }
            }

            // Start and failure are ignored: a failed request leaves bootMessage null and the
            // splash times out to the main screen.
            public void beginOnNetWork(String url) {

            }

            public void failedOnError(String url, int errorCode, String errorMessage) {

            }

        }, new HandleJson() {

            public Object HandlerJsonToEntity(String string) throws JsonSyntaxException {
                return new Gson().fromJson(string, BootMessage.class);
            }
        }, DataInterface.getBootMsg());
    }

    /**
     * 设置广告图
     */
    public void setCover() {
        // No picture URL means no load, so bitmapReady stays false and no ad is shown.
        if (bootMessage != null && bootMessage.getPicUrl() != null) {


            // The loader fetches asynchronously, and only its completion callback records the
            // bitmap, so a load finishing after the first 1500 ms check is never shown.
            ImageLoader4nostra13.getImageLoader().displayImage(bootMessage.getPicUrl(), (ImageView) findViewById(R.id.cover), adImageOptions, new SimpleImageLoadingListener() {
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.d(TAG, "");
                    converBitmap = loadedImage;
                    bitmapReady = true;
                }
            });


        }

    }

    /**
     * show ad bitmap
     */
    protected void showPic() {


        // Without a stored bitmap, the main screen is started directly.
        if (converBitmap == null) {
            nextActivityShow();
        }
        else {
            ImageView img = (ImageView) findViewById(R.id.cover);
            img.setImageBitmap(converBitmap);
            img.setVisibility(View.VISIBLE);

            ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.splashSwitcher);
            LogUtil.d(TAG, "show ad imageView ");
            vs.setDisplayedChild(1);

            // Lowering the flag makes the next handler pass, after the ad's time, go to the main
            // screen.
            bitmapReady = false;
        }
    }

    /**
     * 没有广告显示主页
     */
    private void nextActivityShow() {
        Intent intent = new Intent(this, MainTabActivity.class);
        this.startActivity(intent);
        // The ad bitmap reference is dropped once the main screen starts.
        converBitmap = null;
    }
}
