/*
 * Builds the parameter maps for numbered server operations: each method returns a new HashMap
 * whose "sn" selects the operation and whose "info", when present, holds the arguments as a JSON
 * string. For getCostRecorder, getCoinGame and getGiftNum, the argument JSON is first encrypted
 * with Rsa.encryptByPublic and wrapped as {"content": ...} before being placed in info. Many list
 * methods turn a null or empty paging value into "0". No method keeps state, so each call builds
 * fresh maps.
 */
package com.zenvono.helper.constants;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.user.Rsa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataInterface {

    public static final String BASE_URL = "http://api.company-site.example/index.php";

    /**获取更新的网址*/
    public static String getUpdateURL(){
        // Fixed location of a version XML, built independently of BASE_URL.
        return "http://www.company-site.example/phpsso_server/version.xml";
    }

    /**获取启动信息*/
    public static Map<String, String> getBootMsg(){
        // Carries only "sn", with no info entry.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sn", "68");
        return params;
    }

    /**获取活动信息*/
    public static Map<String, String> getShareActivityMsg(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", "69");
        return map;
    }

    /**获取消费记录 */
    public static Map<String, String> getCostRecorder(String user_id,String size){
        // Logs the user id and size in plain text before they are encrypted below.
        LogUtil.d("cost", "userid "+user_id+"size  "+size);
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> contentmap = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "54");
        info.put("userid", user_id);
        info.put("size", size);
        // Layers the payload: {"userid":..,"size":..} is encrypted, the result goes under
        // "content", and that object is serialized again into info.
        JSONObject jsonObject = new JSONObject(info);
        String encryptStr = Rsa.encryptByPublic(jsonObject.toString());
        contentmap.put("content", encryptStr);
        map.put("info", new JSONObject(contentmap).toString());
        return map;
    }

    /**
     * 用户反馈
     * */
    public static Map<String, String> getFeedback(String message,String email,String version){
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "19");
        info.put("message", message);
        info.put("email", email);
        // Sent as plain JSON, with the version stored under the key "version_code".
        info.put("version_code", version);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**获取相关游戏***/
    public static Map<String, String> getRelationGame(String id){
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "8");
        info.put("id", id);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**获取周榜号码信息***/
    public static Map<String, String> getWeedRobNum(String id){
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "27");
        // The id is sent under the key "haoid".
        info.put("haoid", id);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**获取周榜游戏列表***/
    public static Map<String, String> getWeekOutNumList(String size){
        // TextUtils.isEmpty is true for both null and "", so either becomes "0".
        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "29");
        info.put("size", size);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**热搜***/
    public static Map<String, String> getHotSearch(String keyword, String size) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", "40");
        // A null keyword leaves out info entirely, so only "sn" is sent and size is dropped as
        // well.
        if (keyword != null) {
            Map<String, String> inf = new HashMap<String, String>();
            inf.put("keyword", keyword);
            inf.put("size", size);
            map.put("info", new JSONObject(inf).toString());
        }
        return map;
    }

    /**搜索礼包**/
    public static Map<String, String> getSearchedGift(String keyword, String size) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", "16");
        Map<String, String> info = new HashMap<String, String>();
        info.put("keyword", keyword);
        info.put("size", size);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /***资讯正文*/
    public static Map<String, String> getNewsDetails(String id) {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "14");

        info.put("id", id);
        map.put("info", new JSONObject(info).toString());

        return map;
    }

    /***礼包正文*/
    public static Map<String, String> getGiftDetails(String gift_id) {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        info.put("id", gift_id);
        map.put("sn", "11");
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /***游戏正文*/
    public static Map<String, String> getGameDetails(String game_id ) {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "9");
        info.put("id", game_id);
        // Size is always "0" for this operation.
        info.put("size", "0");
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /***热门开服信息列表，分页***/
    public static Map<String, String> getHotOpenGame(String page){
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "6");
        // The page value is sent under the key "size", like the other paged lists here.
        info.put("size", page);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**主页焦点图切照片***/
    public static Map<String, String> getMainPageFocusPic(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", "37");
        return map;
    }

    /**主页推荐***/
    public static Map<String, String> getMainRecommand(String page){
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "36");
        info.put("size", page);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**资讯***/
    public static Map<String, String> getNewsInfo(String news){
        if (TextUtils.isEmpty(news)) {
            news = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "13");
        info.put("size", news);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /***最新游戏**/
    public static Map<String, String> getNewstGame(String game){
        if (TextUtils.isEmpty(game)) {
            game = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "20");
        info.put("size", game);
        map.put("info", new JSONObject(info).toString());
        return map;
    }


    /**得到热门榜单排行信息**/
    public static Map<String, String> getRankCategory() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", "24");
        return map;
    }

    /***根据排行榜排序类型返回对应的数据**/
    public static Map<String, String> getRankCategoryFromType(String page, String order, String gameType) {
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        // Only "view" or "time" pass through; null, empty or any other value (for example "score")
        // becomes "view".
        String orders = "view";
        if (!TextUtils.isEmpty(order)) {
            if ("view".equals(order) || "time".equals(order)) {
                orders = order;
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        // Shares "sn" 24 with getRankCategory but adds info. gameType goes under "youximoshi" as
        // given, with no default applied.
        map.put("sn", "24");
        info.put("size", page);
        info.put("order", orders);
        info.put("youximoshi", gameType);
        map.put("info", new JSONObject(info).toString());
        return map;
    }



    /***
     * 总排行榜
     *
     */
    public static Map<String, String> getTotalRank(String page, String order) {
        // Follows the same page default and order rules as getRankCategoryFromType, under a
        // different sn.
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        String orders = "view";
        if (!TextUtils.isEmpty(order)) {
            if ("view".equals(order) || "time".equals(order)) {
                orders = order;
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "4");
        info.put("size", page);
        info.put("order", orders);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**
     * 抢号
     * */
    public static Map<String, String> getRobNumber(String page, String size) {
        // Only size reaches the map, so the result equals getGiftList(size): sn 1 with type 3.
        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "1");
        info.put("type", "3");
        info.put("size", size);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**得到我的礼包列表**/
    public static Map<String, String> getMyGift(String userId, String size) {
        // userId is passed as given; only size gets the "0" default.
        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "57");
        info.put("userid", userId);
        info.put("size", size);
        map.put("info", new JSONObject(info).toString());
        return map;
    }
    /**赚金币**/
    public static Map<String, String> getCoinGame(String size) {
        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> contentmap = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();

        // Encrypted and wrapped in "content" the same way as getCostRecorder.
        info.put("size", size);
        JSONObject jsonObject = new JSONObject(info);
        String encryptStr = Rsa.encryptByPublic(jsonObject.toString());
        contentmap.put("content", encryptStr);

        JSONObject jsonObject2 = new JSONObject(contentmap);
        map.put("sn", "60");
        map.put("info", jsonObject2.toString());
        return map;
    }

    /**获取领取礼包的接口**/
    public static Map<String, String> getGiftNum(Context context,String gift_id) {

        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> contentmap = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();

        // The IMEI from PhoneUtil.getIMEI travels inside the encrypted payload, together with the
        // gift id under "haoid".
        info.put("haoid", gift_id);
        info.put("imei", PhoneUtil.getIMEI(context));
        JSONObject jsonObject = new JSONObject(info);

        String encryptStr = Rsa.encryptByPublic(jsonObject.toString());

        contentmap.put("content", encryptStr);

        JSONObject jsonObject2 = new JSONObject(contentmap);
        map.put("sn", "38");
        map.put("info", jsonObject2.toString());
        return map;
    }

    /**
     * 礼包的列表
     * */
    public static Map<String, String> getGiftList(String page) {
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        // getGiftList, getNewUserCard and getActiveNum all use sn 1 and differ only in "type": 3,
        // 1 and 2.
        map.put("sn", "1");
        info.put("type", "3");
        info.put("size", page);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**
     * 新手礼包
     * */
    public static Map<String, String> getNewUserCard(String page){
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "1");
        info.put("type", "1");
        info.put("size", page);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**
     * 激活码
     * */
    public static Map<String, String> getActiveNum(String page) {
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "1");
        info.put("type", "2");
        info.put("size", page);
        map.put("info", new JSONObject(info).toString());
        return map;
    }

    /**
     * 号码箱
     * */
    public static Map<String, String> getNumBox(String page) {
        if (TextUtils.isEmpty(page)) {
            page = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        map.put("sn", "2");
        info.put("size", page);
        // Reads the static PhoneUtil.imei field rather than calling getIMEI, and sends it in plain
        // JSON, unlike getGiftNum.
        info.put("imei", PhoneUtil.imei);
        map.put("info", new JSONObject(info).toString());
        return map;
    }


}
