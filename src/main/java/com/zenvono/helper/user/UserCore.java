/*
 * Singleton that keeps the logged-in user's data in one private SharedPreferences file and builds
 * request parameter maps for the server. User data is stored as the list of strings the server
 * returned: KEY_SIZE holds the count and keys "0", "1", ... hold the entries; getUserInfo reads
 * them back, joins Rsa.decryptByPublic of each and parses the result as LoginUserMsg. The static
 * builders share one shape: a JSON object of fields passed through Rsa.encryptByPublic, wrapped as
 * {"content": ...}, and sent as "info" beside a fixed "sn" code. The coin methods use the stored
 * user id and post in the background.
 */
package com.zenvono.helper.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.entity.GameDetails;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserCore {
	/**
	 * Created eagerly at class load; getInstance returns this one object.
	 */
	private static UserCore userCore = new UserCore();

	public static UserCore getInstance() {
		return userCore;
	}

	public static final String KEY_USER_SP_NAME = "key_user_sp_name"; // 用户信息
																		// 存储头文件
	public static final String KEY_USER = "key_user";
	public static final String KEY_PWD = "key_pwd";
	/**
	 * Holds how many numbered entries "0", "1", ... are stored.
	 */
	public static final String KEY_SIZE = "key_size";

	/**
	 * 保存密码
	 * 
	 * @param context
	 * @param pwd
	 * @return
	 */
	public boolean savePwd(Context context, String pwd) {

		SharedPreferences sp = context.getSharedPreferences(KEY_USER_SP_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return sp.edit().putString(KEY_PWD, pwd).commit();
	}

	/**
	 * 得到保存的密码
	 * 
	 * @param context
	 * @return
	 */
	public String getPwd(Context context) {

		SharedPreferences sp = context.getSharedPreferences(KEY_USER_SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_PWD, "");

	}

	/**
	 * 获取所有保存的公钥加密 登陆用户信息
	 * 
	 * @param context
	 * @return
	 */
	public List<String> getUserInfo4Rsa(Context context) {

		SharedPreferences sp = context.getSharedPreferences(KEY_USER_SP_NAME,
				Context.MODE_PRIVATE);

		// With nothing stored the size is 0 and an empty list comes back, never null.
		int size = sp.getInt(KEY_SIZE, 0);
		List<String> userRsa = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			// Keys are the index in decimal; a missing entry reads as an empty string.
			userRsa.add(sp.getString(i + "", ""));
		}
		return userRsa;
	}

	/**
	 * 判断是否保存了用户信息 返回true则有用户信息
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(KEY_USER_SP_NAME,
				Context.MODE_PRIVATE);
		int size = sp.getInt(KEY_SIZE, 0);
		// Only the stored count is checked, not whether the entries parse.
		return (size != 0);
	}

	/**
	 * 保存公钥加密的 用户数据
	 * 
	 * @param rsaSet
	 * @return
	 */
	public boolean storeUserInfo2Rsa(Context context, List<String> rsaSet) {

		SharedPreferences sp = context.getSharedPreferences(KEY_USER_SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Count and entries go in one commit. Storing 3 entries after 5 leaves keys "3" and "4"
		// behind, but readers stop at KEY_SIZE, so those are ignored.
		editor.putInt(KEY_SIZE, rsaSet.size());
		for (int i = 0; i < rsaSet.size(); i++) {
			editor.putString(i + "", rsaSet.get(i));
		}
		return editor.commit();
	}

	/**
	 * 得到保存的用户信息
	 * 
	 * @param context
	 * @return
	 */
	public LoginUserMsg getUserInfo(Context context) {

		List<String> result = getUserInfo4Rsa(context);
		StringBuffer sb = new StringBuffer();
		if (null != result) {
			for (int i = 0; i < result.size(); i++) {
				// Entries are decrypted one by one and joined in order, mirroring how
				// RegisterActivity parses the registration reply.
				sb.append(Rsa.decryptByPublic(result.get(i)));
			}
		}
		String json = sb.toString();
		LoginUserMsg msg = null;
		try {
			// Any parse exception is swallowed, so callers see only null on failure.
			msg = new Gson().fromJson(json, LoginUserMsg.class);
		} catch (Exception e) { // 如果json转化出错就返回null

		}
		return msg;
	}

	/**
	 * 获取随机字符串
	 * 
	 * @param length
	 *            字符长度
	 * @return
	 */
	public static String getRandomString(int length) {
		// 36 symbols; nextInt(36) picks an index from 0 to 35 for each character, and a length of
		// 0 or less yields an empty string.
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * 得到注册的请求参数
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static Map<String, String> GetRegisterParams(String username,
			String password) {
		// Three maps nest: info holds the fields, its JSON text goes through Rsa.encryptByPublic
		// into content, and content's JSON text becomes the "info" value next to "sn".
		Map<String, String> result = new HashMap<String, String>();

		Map<String, String> content = new HashMap<String, String>();

		Map<String, String> info = new HashMap<String, String>();
		info.put("username", username);
		info.put("password", password);

		// nextInt(3) returns 0 to 2, so the length is 5 to 7; a draw of 1 gives a 6-character
		// name.
		int nameLength = new Random().nextInt(3) + 5; // 得到随机用户名长度 5-7
		String randomName = getRandomString(nameLength);
		// A new random address is generated on every call.
		info.put("email", randomName + "@gamehub.example");

		// JSONObject(Map) yields an object such as {"username":...,"password":...,"email":...};
		// key order follows the HashMap and is not fixed.
		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		// A fixed request code; each builder in this class uses a different one.
		result.put("sn", "51");
		result.put("info", json.toString());
		return result;
	}

	/**
	 * 得到登陆的请求参数
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static Map<String, String> getLoginParams(String username,
			String password) {
		Map<String, String> result = new HashMap<String, String>();

		Map<String, String> content = new HashMap<String, String>();

		Map<String, String> info = new HashMap<String, String>();
		info.put("username", username);
		info.put("password", password);

		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		result.put("sn", "50");
		result.put("info", json.toString());
		return result;
	}

	/**
	 * 获取最新消息的请求参数
	 * 
	 * @param userid
	 * @return
	 */
	public static Map<String, String> getUserMsg(String userid, String size) {
		LogUtil.d("cost", "size  " + size);

		// A null or empty size is sent as "0".
		if (TextUtils.isEmpty(size)) {
			size = "0";
		}

		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> content = new HashMap<String, String>();
		Map<String, String> info = new HashMap<String, String>();

		info.put("userid", userid);
		info.put("size", size);

		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		result.put("sn", "61");
		result.put("info", json.toString());
		return result;
	}

	/**
	 * 获取消币信息的请求参数
	 * 
	 * @return
	 */
	public static Map<String, String> getUserAccount(Context context,
			String size) {
		// Returns null when no stored user can be read, so callers must check before sending.
		LoginUserMsg msg = UserCore.getInstance().getUserInfo(context);
		if (msg == null) {
			return null;
		}
		String useSize = size;
		if (TextUtils.isEmpty(size)) {
			useSize = "0";
		}

		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> content = new HashMap<String, String>();
		Map<String, String> info = new HashMap<String, String>();
		// Requires the stored user data to include a userinfo object.
		info.put("userid", msg.userinfo.userid);
		info.put("size", useSize);

		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		result.put("sn", "57");
		result.put("info", json.toString());
		return result;
	}

	/**
	 * 获取登陆礼包的请求参数
	 * 
	 * @return
	 */
	public static Map<String, String> getLoginGift(Context context,
			String giftId) {
		LoginUserMsg msg = UserCore.getInstance().getUserInfo(context);
		if (msg == null) {
			return null;
		}
		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> content = new HashMap<String, String>();
		Map<String, String> info = new HashMap<String, String>();
		info.put("haoid", giftId);
		info.put("userid", msg.userinfo.userid);
		info.put("username", msg.userinfo.username);
		// The device IMEI from PhoneUtil is sent along with the user fields.
		info.put("imei", PhoneUtil.getIMEI(context));

		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		result.put("sn", "58");
		result.put("info", json.toString());
		return result;
	}

	/**
	 * 玩游戏返回 判断 给用户加币的请求参数
	 * 
	 * @param userid
	 * @param gameName
	 * @return
	 */
	public static Map<String, String> getGainCoin(String userid,
			String gameName) {

		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> content = new HashMap<String, String>();
		Map<String, String> info = new HashMap<String, String>();

		info.put("userid", userid);
		info.put("gamename", gameName);

		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		result.put("sn", "56");
		result.put("info", json.toString());
		return result;
	}

	@Deprecated
	/**
	 * 关注游戏的参数
	 * @param userid
	 * @param size
	 * @return
	 */
	public static Map<String, String> getFocusGame(String userid,
			String size) {
	
		if (TextUtils.isEmpty(size)) {
			size = "0";
		}

		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> content = new HashMap<String, String>();
		Map<String, String> info = new HashMap<String, String>();
		info.put("userid", userid);
		info.put("size", size);

		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		result.put("sn", "66");
		result.put("info", json.toString());
		return result;
		
	}

	/**
	 * 清除用户信息
	 * 
	 * @param context
	 */
	public void cleanUserInfo(Context context) {

		SharedPreferences sp = context.getSharedPreferences(KEY_USER_SP_NAME,
				Context.MODE_PRIVATE);
		// Removes every key in this file, password and KEY_SIZE included, so hasUserInfo returns
		// false afterwards.
		sp.edit().clear().commit();
	}

	/**
	 * 分享送币
	 * 
	 * @param userid
	 * @param type
	 * @return
	 */
	public static Map<String, String> getShareCoin(String userid, String type) {
		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> content = new HashMap<String, String>();
		Map<String, String> info = new HashMap<String, String>();
		info.put("userid", userid);
		info.put("type", type);

		JSONObject json = new JSONObject(info);
		content.put("content", Rsa.encryptByPublic(json.toString()));
		json = new JSONObject(content);
		result.put("sn", "64");
		result.put("info", json.toString());
		return result;
	}

	public  void sendShareCoin(final Context context, final String type) {

		// Does nothing without a readable stored user; the user id is read on the calling thread
		// before the new thread starts.
		LoginUserMsg msg = getUserInfo(context);
		if (msg != null) {
			final String userId = msg.userinfo.userid;
			LogUtil.d("sendcoin","this is sendcoin begin type is  "+type);
			new Thread() {
				@Override
				public void run() {
					// Runs on a plain background thread; the reply is only logged.
					String result = HttpUtil.postRequest("http://api.gamehub.example/index.php", getShareCoin(userId,type));
					LogUtil.d("sendcoin","this is sendcoin complete result is  "+result);
					// The Runnable posted to the main looper has an empty body, so no result
					// reaches the caller.
					new Handler(context.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							
						}
					});
					
				}
			}.start();
		}
	

	}

	/**
	 * 真正给用户送币
	 * 
	 * @param context
	 */
	public  void sendCoin(Context context,final String gameName) {

		LoginUserMsg msg = getUserInfo(context);
		if (msg != null) {
			final String userId = msg.userinfo.userid;
			// The parameter map is built now, on the calling thread; only the post is delayed.
			final Map<String, String> map = getGainCoin(userId, gameName);
			LogUtil.d("sendcoin","this is sendcoin bengin gameName is  "+gameName);
			// One-shot Timer: the task runs once after 1000 ms and cancels its own Timer first,
			// ending the Timer's thread after this run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					String result = HttpUtil.postRequest("http://api.gamehub.example/index.php", map);
					LogUtil.d("sendcoin","this is sendcoin complete result is  "+result);
				}
			}, 1000);
		}
	}

	/**
	 * 根据id查找游戏名知道下载时 送币
	 * 
	 * @param id
	 *            游戏id
	 */
	public void sendCoinById(final Context context,String id) {
		LogUtil.d("sendcoin","this is sendCoinById gameid is  "+id);

		// Fetches the game's details using DataInterface.getGameDetails(id) and, if the reply
		// parses to a GameDetails with a name, passes that name to sendCoin; the start and failure
		// callbacks do nothing, so a failed lookup sends no coin.
		new NormalThread().excute4Post(context, "http://api.gamehub.example/index.php", new NetBase() {

			@Override
			public void beginOnNetWork(String url) {

			}

			@Override
			public void failedOnError(String url, int errorCode, String message) {

			}

			@Override
			public void succeedOnResult(String url, Object result) {
				if (result instanceof GameDetails) {
					GameDetails mGameDetails = (GameDetails) result;
					if (null!=mGameDetails && null!=mGameDetails.gamename) {
						sendCoin(context, mGameDetails.gamename);
					}
				}
			}
		}, new HandleJson() {

			@Override
			public Object HandlerJsonToEntity(String json)
					throws JsonSyntaxException {
				// A Gson exception or null result becomes null in NormalThread and lands in the
				// empty failedOnError.
				return new Gson().fromJson(json, GameDetails.class);
			}
		}, DataInterface.getGameDetails(id));
	
	}
}
