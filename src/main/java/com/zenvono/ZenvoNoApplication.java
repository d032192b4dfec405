/*
 * Application object that sets up shared services at process start and holds app-wide state: the
 * logged-in user, the id of a game being installed, and home page data. onCreate initialises the
 * third-party SDKs, loads DataCache from the database, and prepares folders, logging, and the
 * network and database worker helpers. It then starts MonitorService and registers a connectivity
 * receiver built around the download manager's handler. refreshFlowData fetches focus pictures
 * and, only when that succeeds, chains refreshListData. That step passes the parsed GameInfo
 * through replaceWithCache with the DataCache map and stores it for getGameInfo.
 */
package com.zenvono;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.zenvono.app.AppUtil;
import com.zenvono.background.MonitorService;
import com.zenvono.background.NetworkMonitor;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.db.AsyncDB;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.entity.FocusPics;
import com.zenvono.helper.entity.GameInfo;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.LoginUserMsg;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ZenvoNoApplication extends Application {
    
    /**
     * Set during onCreate; getApplication() returns null before that point.
     */
    private static ZenvoNoApplication zenvoNoApplication;
    
    
    
    private String installingGameId ;
    
    
    
    private NetworkMonitor networkMonitor;
    
    
    public LoginUserMsg  loginUserMsg ;
    private Handler handler;
    
	GameInfo gameInfo;
	
	public GameInfo getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(GameInfo gameInfo) {
		this.gameInfo = gameInfo;
	}

	public FocusPics getFocusPics() {
		return focusPics;
	}

	public void setFocusPics(FocusPics focusPics) {
		this.focusPics = focusPics;
	}
	
	FocusPics focusPics;
    
    
	@Override
	public void onCreate() {       
        super.onCreate();
        
        ShareSDK.initSDK(this);
        
		// The cache load runs before the static instance is assigned below, so code reached from
		// it would get null from getApplication().
		DataCache.getInstance().init(this);
		
        AppUtil.ensureAppFolders();
		// 根据 openlog 资源的值决定是否打印log
		LogUtil.setLogOnOff(Boolean.parseBoolean(this.getString(R.string.openlog)));
		zenvoNoApplication = this;
		
		NormalThread.init();
		
		AsyncDB.init();
		
		ImageLoader4nostra13.initImageLoaderConfig(this, 0, 0);
		
		initBackgroundService();
		
		
		handler = new Handler();
		
		// The receiver is handed the download manager's network handler and registered for
		// connectivity change broadcasts; onTerminate unregisters it.
		networkMonitor = new NetworkMonitor(DownloadManager.getInstance(this).getNetWorkHandler());
		
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
		registerReceiver(networkMonitor, intentFilter); 
		
		// Push setup is wrapped so that an exception there is only logged and does not stop
		// application start-up.
		try {
			
			JPushInterface.setDebugMode(false); 	//关闭调试日志
	        JPushInterface.init(this);
        
        
		}catch(Exception e ){
			LogUtil.d("jpush", "极光推送初始化发生异常") ;
		}
       
		
	}	
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		try{
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is swallowed here.
			unregisterReceiver(networkMonitor);
		}catch(Exception e ){
			
		}
		
	}
	
	private void initBackgroundService() {		
		Intent intent = new Intent(this,MonitorService.class) ;
		startService(intent) ;
	}
	
    public static ZenvoNoApplication getApplication(){
    	return zenvoNoApplication ;
    }
    
    public String getInstallingGameId() {
    	return installingGameId ;
    }
    
    public void setInstallingGameId(String id) {
    	this.installingGameId = id;
    }

	public LoginUserMsg getLoginUserMsg() {
		return loginUserMsg;
	}

	public void setLoginUserMsg(LoginUserMsg loginUserMsg) {
		this.loginUserMsg = loginUserMsg;
	}
	
	
	public void refreshFlowData(){
		new NormalThread().excute4Post(ZenvoNoApplication.this, "http://api.gamehelper.example/index.php",
				new NetBase() {

					@Override
					public void succeedOnResult(String url, Object obj) {
						// Any result that is not a FocusPics, including null, goes to the empty
						// failure handler, so the list request is not made.
						if (obj instanceof FocusPics) {

							focusPics = (FocusPics)obj;
							
							// The game list is fetched only after the focus pictures succeed.
							refreshListData();
						} else {
							failedOnError(url, 0, "");
						}
					}

					@Override
					public void failedOnError(String url, int errorCode, String msg) {
						
					}

					@Override
					public void beginOnNetWork(String url) {

					}
				}, new HandleJson() {
					@Override
					public Object HandlerJsonToEntity(String jsonBody) throws JsonSyntaxException {
						
						return new Gson().fromJson(jsonBody, FocusPics.class);
					}
				}, DataInterface.getMainPageFocusPic());
	}
	
	private void refreshListData() {
		new NormalThread().excute4Post(ZenvoNoApplication.this, "http://api.gamehelper.example/index.php",
				new NetBase() {

					@Override
					public void succeedOnResult(String url, Object obj) {
						// A null result stores null, while a result of another type would throw
						// ClassCastException in this cast.
						GameInfo gameList = (GameInfo) obj;

						// Written into the static instance's field, the same one getGameInfo
						// reads.
						ZenvoNoApplication.zenvoNoApplication.gameInfo =gameList;
					}

					@Override
					public void failedOnError(String url, int errorCode, String msg) {
					}

					@Override
					public void beginOnNetWork(String url) {
					}
				}, new HandleJson() {
					@Override
					public Object HandlerJsonToEntity(String jsonBody) throws JsonSyntaxException {
						GameInfo gameList = new Gson().fromJson(jsonBody, GameInfo.class);
						
						// Runs in the converter before the result is delivered, handing GameInfo
						// the shared DataCache map.
						gameList.replaceWithCache(ZenvoNoApplication.this, DataCache.games);
						
						
						return gameList;
					}
				}, DataInterface.getMainRecommand("0"));
	}
	
}
