/*
 * Shared base for the game and gift child fragments. Static factories pick the fragment for a
 * position, and Gson helpers save and restore state as JSON strings in a Bundle. Optional database
 * observers keep a download badge in sync. A subclass opts in by calling registDownloadOb or
 * initBadgeView before this class's onCreate runs, because onCreate reads those flags to register
 * with DBOperatorHelper and onDestroy reads them again to unregister. The badge counts entries of
 * DataCache.games that are not installed and is attached in onCreateView only when the container
 * holds an iv_download view.
 */
package com.zenvono.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.DataCache;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.game.info.NewsInfoFragment;
import com.zenvono.game.main.MainChildFragment;
import com.zenvono.game.normal.NormalFragment;
import com.zenvono.game.rank.RankFragment;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.gift.GiftChildFragment;
import com.zenvono.helper.mine.DownloadActivity;
import com.zenvono.widget.BadgeView;
import com.game.alarm.R;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public class ChildFragment extends BaseFragment {
    private static final String KEY_CACHE = "key_cache";
    protected static final String KEY_CUSTOM_SIZE = "key_size";
    public static final String KEY_POS = "key_pos";
    public static final String KEY_RANK_TYPE = "key_rank_type";
    public static final int POS_CHILD_MYFOCUS = 101;
    public static final int POS_CHILD_RANK = 100;
    public static final int POS_GAME_RELATION_GIFT = 100;
    /**
     * Entries are indexed by the POS_ constants, POS_RECOMMAND 0 through POS_INFO 4; GIFT_CHILD
     * likewise lines up with POS_GIFT_RECOMMAND, POS_GIFT_WEED and POS_GIFT_NUM.
     */
    public static final String[] GAME_CHILD = {"推荐", "最新", "开服", "排行", "资讯"};
    public static final int POS_GIFT_NUM = 2;
    public static final int POS_GIFT_RECOMMAND = 0;
    public static final int POS_GIFT_WEED = 1;
    public static final String[] GIFT_CHILD = {"推荐", "淘号", "礼号箱"};
    public static final int POS_HOTOPEN = 2;
    public static final int POS_INFO = 4;
    public static final int POS_NEWEST = 1;
    public static final int POS_RANK = 3;
    public static final int POS_RECOMMAND = 0;
    public static final int POS_USER_RELATION_GIFT = 101;
    /**
     * Only mirrors badgeDownloadOb after initBadgeView; registration in onCreate uses
     * badgeDownloadOb directly.
     */
    protected DBObserver.OperationOb badgeViewOb;
    protected DataCache dataCache;
    protected DBOperatorHelper dbOperatorHelper;
    BadgeView mBadge;
    protected DBObserver.OperationOb operationOb;
    /**
     * Both flags default to false, so without registDownloadOb or initBadgeView no observer is
     * registered or removed.
     */
    private boolean useDownloadOb = false;
    private boolean userBadgeView = false;
    private DBObserver.OperationOb badgeDownloadOb = new DBObserver.OperationOb() {
        @Override
        public void onOperationComplete(DBObserver.BaseOperator operator, String gameId) {
            LogUtil.d("checkErr", "mainChildFragmentMain  onOperationComplete " + operator + "  gameid " + gameId);
            if (getActivity() != null) {
                // INSERT falls through into DELETE, so an insert recounts the badge twice; UPDATA
                // only breaks. All three then reach the cache lookup below, while any other
                // operator returns early.
                switch (operator) {
                    case INSERT:
                        updataBadgeView();
                    case DELETE:
                        updataBadgeView();
                        break;
                    case UPDATA:
                        break;
                    default:
                        return;
                }
                // An UPDATA for a game still in DataCache.games recounts the badge here; inserts
                // and deletes for a cached game recount once more.
                Game4DB game4db = DataCache.games.get(gameId);
                if (game4db != null) {
                    updataBadgeView();
                }
            }
        }
    };

    public static Fragment getGameChildFragment(int pos) {
        Fragment fragment = null;
        // Positions 1 and 2 share NormalFragment, which receives pos; any position outside 0 to 4
        // returns null.
        switch (pos) {
            case POS_RECOMMAND:
                fragment = MainChildFragment.newInstance();
                break;
            case POS_NEWEST:
            case POS_HOTOPEN:
                fragment = NormalFragment.newInstance(pos);
                break;
            case POS_RANK:
                fragment = RankFragment.newInstance(pos);
                break;
            case POS_INFO:
                fragment = NewsInfoFragment.newInstance(pos);
                break;
        }
        return fragment;
    }

    public static Fragment getGiftChildFragment(int pos) {
        return GiftChildFragment.newInstance(pos);
    }

    protected void writeCache(Object obj, Class<?> cls, Bundle outState) {
        // Stored as a JSON string under KEY_CACHE, so only one object per Bundle fits here; the
        // key-taking overloads allow more. It must be read back with the matching key and a class
        // or Type Gson can map it into.
        outState.putString(KEY_CACHE, new Gson().toJson(obj, cls));
    }

    protected void writeCache(Object obj, Class<?> cls, Bundle outState, String key) {
        outState.putString(key, new Gson().toJson(obj, cls));
    }

    protected Object readCache(Bundle savedInstanceState, Class<?> cls) {
        return new Gson().fromJson(savedInstanceState.getString(KEY_CACHE), cls);
    }

    protected Object readCache(Bundle savedInstanceState, Class<?> cls, String key) {
        return new Gson().fromJson(savedInstanceState.getString(key), cls);
    }

    /**
     * The Type overload serves generic types such as lists, which a Class cannot describe because
     * of erasure.
     */
    protected Object readCache(Bundle savedInstanceState, Type type) {
        return new Gson().fromJson(savedInstanceState.getString(KEY_CACHE), type);
    }

    protected void writeCache(Object obj, Type type, Bundle outState) {
        outState.putString(KEY_CACHE, new Gson().toJson(obj, type));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download observer is keyed by this fragment and the badge observer by its hashCode,
        // the same keys onDestroy unregisters. Without an attached activity nothing is registered
        // and dbOperatorHelper stays null, which onDestroy checks.
        if (this.useDownloadOb && getActivity() != null) {
            this.dataCache = DataCache.getInstance();
            this.dbOperatorHelper = DBOperatorHelper.getInstance(getActivity());
            this.dbOperatorHelper.registerDBObserver(this, this.operationOb);
        }
        if (this.userBadgeView && getActivity() != null) {
            this.dataCache = DataCache.getInstance();
            this.dbOperatorHelper = DBOperatorHelper.getInstance(getActivity());
            this.dbOperatorHelper.registerDBObserver(hashCode(), this.badgeDownloadOb);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flags are checked again so only what onCreate could have registered is removed.
        if (this.useDownloadOb && this.dbOperatorHelper != null) {
            this.dbOperatorHelper.unRegisterDbObserver(this);
        }
        if (this.userBadgeView && this.dbOperatorHelper != null) {
            this.dbOperatorHelper.unRegisterDbObserver(hashCode());
        }
    }

    protected void registDownloadOb(DBObserver.OperationOb operationOb) {
        // Must happen before onCreate, for example from a subclass before super.onCreate, because
        // the flag is read only there.
        this.useDownloadOb = true;
        this.operationOb = operationOb;
    }

    protected void initBadgeView() {
        // Same ordering as registDownloadOb: onCreate must run after this call.
        this.userBadgeView = true;
        this.badgeViewOb = this.badgeDownloadOb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The icon is looked up in the container passed in, and the container is returned as the
        // fragment's view; without an iv_download there, mBadge stays null.
        ImageView iv_download = (ImageView) container.findViewById(R.id.iv_download);
        if (iv_download != null) {
            this.mBadge = new BadgeView(getActivity(), iv_download);
            iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), DownloadActivity.class));
                    }
                }
            });
            // Sets the initial count at once instead of waiting for the first database event.
            updataBadgeView();
        }
        return container;
    }

    // Badge shows the number of cached games that are not installed.
    private void updataBadgeView() {
        // With three cached games, one of them INSTALLED, the loop ends with count 2.
        int count = 0;
        Iterator<Map.Entry<String, Game4DB>> it = DataCache.games.entrySet().iterator();
        while (it.hasNext()) {
            // Installed games are excluded, so the badge shows only games in any other status.
            if (it.next().getValue().status != Status.INSTALLED) {
                count++;
            }
        }
        // Without an iv_download in the view there is no badge to update.
        if (this.mBadge != null) {
            this.mBadge.setBadgeText(count);
        }
    }
}
