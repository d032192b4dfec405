/*
 * Shows one paged list of games, chosen by a position argument: the newest games, hot-open games,
 * a ranking, or the games the logged-in user follows. initRawParams builds the request parameters
 * from the position, rank type, game mode and the offset `size`. refreshListData posts them and
 * parses the JSON with Gson into a GameInfo or HotOpenGames. On success the new page either
 * replaces or is appended to the held entity, and refreshView then hands the list to the adapter.
 * Pull-to-refresh resets the offset, while the footer click and last-item callbacks advance it by
 * 10. The loaded data and paging state are carried across the saved instance state bundle.
 */
package com.zenvono.game.normal;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvono.DataCache;
import com.zenvono.app.ChildFragment;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.game.main.GameListAdapter;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.constants.IMessageSender;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.entity.Game;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.entity.GameInfo;
import com.zenvono.helper.entity.HotOpenGames;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.PullToRefreshListener;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

public class NormalFragment extends ChildFragment implements PullToRefreshListener
{
    /**
     * Bundle key under which the loaded GameInfo is written by writeCache and read back by
     * readCache.
     */
    private static final String KEY_CUSTOM_GAMEINFO = "key_gameInfo";
    
    private static final String KEY_CUSTOM_HOTOPENGAME = "key_hotopengame";
    
    /**
     * Holds -1 until initRawParams first reads it, from the arguments or from a restored bundle.
     */
    private int pos = -1;
    
    /**
     * Paging offset sent as a string in every request. A value of 0 means the first page, so a
     * result replaces the held list instead of being appended.
     */
    private int size = 0;
    
    private ZenvoNoListView zenvoNoListView;
    
    private GameInfo gameInfo;
    
    private HotOpenGames hotOpenGames;
    
    private GameListAdapter gameListAdapter;
    
    private Map<String, String> rawParams;
    
    /**
     * Both this field and gameMode use -1 for "not read yet", so initRawParams copies them from
     * the arguments only once.
     */
    private int rankType = -1;
    
    private int gameMode = -1;
    
    private DataCache dataCache;
    
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_TIME = 1;
    /**
     * Turns rankType into the ranking key sent with rank requests, for example TYPE_TIME 1 becomes
     * "time". A rankType with no entry yields null from get.
     */
    public static SparseArray<String> sparseArray = new SparseArray<String>();
    static
    {
        sparseArray.put(TYPE_VIEW, "view");
        sparseArray.put(TYPE_TIME, "time");
    }

    /**
     * Pull-to-refresh is allowed only from the top. The footer click, last-item and refresh
     * callbacks all come back to this fragment.
     */
    private void bindListener()
    {
        zenvoNoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        zenvoNoListView.setOnFootViewClickListener(this);
        zenvoNoListView.setOnMyLastItemVisibleListener(this);
        zenvoNoListView.setOnRefreshListener(this);
        zenvoNoListView.setEmptyView(getEmptyView());
    } 
    /**
     * The arguments are read only while pos is still -1, so argu stays null on later calls and the
     * rank fields keep their values. For example size 20, rankType 0 and gameMode 3 give
     * getRankCategoryFromType("20", "view", "3"), while gameMode 0 selects the total ranking. With
     * no activity, or with an unknown pos, rawParams keeps its previous value.
     */
    private void initRawParams()
    {
    	Bundle argu = null;
        if (pos == -1)
        {
            argu = getArguments();
            pos = getArguments().getInt("key_pos");
        }
        if (pos == POS_CHILD_RANK && argu != null)
        {
        	if (rankType == -1)
        	{
        		rankType = argu.getInt("key_rank_type");
			}
        	if (gameMode == -1)
        	{
        		gameMode = argu.getInt("youximoshi");
        		LogUtil.d("checkData", "initRawParams "+gameMode);
			}
        }
        
        switch (pos)
        {
        case POS_NEWEST:
            rawParams = DataInterface.getNewstGame(size+"");
            break;
		case POS_HOTOPEN:
			rawParams = DataInterface.getHotOpenGame(size+"");
			// Marks the shared adapter as showing hot-open games. This is why the adapter must
			// already exist before the first call.
			gameListAdapter.isHotOpen = true;
			break;
		case POS_CHILD_RANK:
			if (gameMode != 0)
			{
				rawParams = DataInterface.getRankCategoryFromType(size+"", sparseArray.get(rankType), gameMode+"");
			}
			else
			{
				rawParams = DataInterface.getTotalRank(size+"", sparseArray.get(rankType));
			}
		    break;
		case POS_CHILD_MYFOCUS:
			if (getActivity() != null)
			{
				LoginUserMsg loginUser = UserCore.getInstance().getUserInfo(getActivity());
				rawParams = UserCore.getFocusGame(loginUser.userinfo.userid, size+"");
			}
			break;
        default:
            break;
        }
    }

    
    public static NormalFragment newInstance(int pos)
    {
        NormalFragment normalFragment = new NormalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_pos", pos);
        normalFragment.setArguments(bundle);
        return normalFragment;
    }
    
    /**
     * Used for ranking lists. yxms is stored under "youximoshi" and later becomes gameMode.
     */
    public static NormalFragment newInstance(int pos,int rankType,int yxms)
    {
    	LogUtil.d("checkData", "gameMode new instance "+yxms);
        NormalFragment normalFragment = new NormalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_pos", pos);
        bundle.putInt("key_rank_type", rankType);
        bundle.putInt("youximoshi", yxms);
        normalFragment.setArguments(bundle);
        return normalFragment;
    }
    
    /**
     * The parameters are rebuilt before every request so that the current offset and list type are
     * sent.
     */
    @Override
    protected void refreshData()
    {
        initRawParams();
        refreshListData();
    }
    
    /**
     * Posts rawParams. The HandleJson callback turns the response body into an entity, which then
     * reaches succeedOnResult or the failure path.
     */
    private void refreshListData()
    {
        new NormalThread().excute4Post(getActivity(), "http://api.gameportal.example/index.php", new NetBase()
        {
            @Override
            public void beginOnNetWork(String url)
            {
            }
            
            // The footer shows NO_MORE when the network is up or there is no context, and
            // FAIL_TO_RELOAD otherwise. A hidden empty view means rows are showing, so only a
            // toast appears.
            @Override
            public void failedOnError(String url, int errorCode, String msg)
            {
                zenvoNoListView.onRefreshComplete();
                Context ctx = getActivity();
                if (ctx == null || NetworkUtil.isNetworkAvailable(ctx))
                {
                    zenvoNoListView.changeState(ZenvoNoListView.FootViewState.NO_MORE);
                }
                else
                {
                    zenvoNoListView.changeState(ZenvoNoListView.FootViewState.FAIL_TO_RELOAD);
                }
                if (isEmptyViewGone())
                {
                    showNetToast();
                }
                else
                {
                    if (ctx != null && NetworkUtil.isNetworkAvailable(ctx))
                    {
                        changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
                    }
                    else
                    {
                        changeEmptyViewState(IMessageSender.DATA_REFRESH_FAIL);
                    }
                }
                // Steps the offset back so a retry asks for the same page. For example, a failed
                // request at 20 leaves 10, and the next scroll asks for 20 again. At 0 nothing is
                // subtracted.
                if (size != 0)
                {
                    size -= 10;
                }
            }
            
            // A null entity is handled as a failure with error code 0.
            @Override
            public void succeedOnResult(String url, Object obj)
            {
                if (obj != null)
                {
                	changeEmptyViewState(IMessageSender.DATA_REFRESH_SUCCESS);
                	zenvoNoListView.onRefreshComplete();
                	//处理缓存之内容一些列操作；
                	zenvoNoListView.changeState(ZenvoNoListView.FootViewState.VIEW_STATE_ISLOADING);
                	switch (pos)
                	{
                	case POS_NEWEST:
                	case POS_CHILD_RANK:
                	case POS_CHILD_MYFOCUS:
                		if (obj instanceof GameInfo)
    					{
                			GameInfo tempGameInfo = (GameInfo) obj;
                			// Applies the cached game data in DataCache.games to the fresh page
                			// before it is shown.
                			tempGameInfo.replaceWithCache(getActivity(), DataCache.games);
                			// On a later page with existing data the new items are appended.
                			// Otherwise the page replaces the held entity.
                			if (size != 0 && gameInfo != null)
                			{
    							gameInfo.list.addAll(tempGameInfo.list);
    						}
                			else
                			{
    							gameInfo = tempGameInfo;
    						}
    					}
                		else
    					{
    						// If the entity type does not match pos, the held data is left as it
    						// is, but refreshView still runs below.
    						break;
    					}
    					break;
                	case POS_HOTOPEN:
                		if (obj instanceof HotOpenGames)
    					{
                			HotOpenGames tempHotOpenGames = (HotOpenGames) obj;
                			tempHotOpenGames.replaceWithCache(getActivity(), DataCache.games);
                			if (size != 0 && hotOpenGames != null)
	                		{
                				hotOpenGames.list.addAll(tempHotOpenGames.list);
							}
                			else
	                		{
								hotOpenGames = tempHotOpenGames;
							}
    					}
                		else
                			break;
					default:
						break;
					} 
                	refreshView();
                }
                else
                {
                    failedOnError(url, 0, "");
                }
            }
            
        }, new HandleJson()
        {
            @Override
            public Object HandlerJsonToEntity(String json) throws JsonSyntaxException
            {
            	// Picks the entity class from pos. For an unknown pos it returns null, which
            	// succeedOnResult treats as failure.
            	Gson gson = new Gson();
                Object obj = null;
                switch (pos)
                {
                case POS_NEWEST:
                case POS_CHILD_RANK:
                case POS_CHILD_MYFOCUS:
                	LogUtil.d("checkData", "paramString---"+json);
                	obj = gson.fromJson(json, GameInfo.class);
                    break;
                case POS_HOTOPEN:
                	obj = gson.fromJson(json, HotOpenGames.class);
                	if(obj!=null && obj instanceof HotOpenGames)
                	{
                		HotOpenGames hogs = (HotOpenGames) obj;
                		// Copies each hot-open item's gamename into title and its youximoshi into
                		// content.
                		for(int i=0; i<hogs.list.size(); i++)
                		{
                			hogs.list.get(i).title = hogs.list.get(i).gamename;
                			hogs.list.get(i).content = hogs.list.get(i).youximoshi;
                		}
                	}
                	break;
                default:
                    break;
                }
                return obj;
            }
        }, rawParams);
    }
    
    /**
     * Does nothing once the fragment has no activity. Otherwise it hands the list for the current
     * pos to the adapter and redraws.
     */
    private void refreshView()
    {
        if (getActivity() != null)
        {
            switch (pos)
            {
            case POS_NEWEST:
            case POS_CHILD_RANK:
            case POS_CHILD_MYFOCUS:
                gameListAdapter.setGames(gameInfo.list);
                if (gameInfo != null && gameInfo.list != null)
                {
                    // The load-more footer is shown only for more than 6 games. A list of 6 or
                    // fewer hides it, and an empty list switches to the no-data view. The hot-open
                    // branch only passes its list.
                    if (gameInfo.list.size() > 6)
                    {
                        zenvoNoListView.showFootView();
                    }
                    else
                    {
                        zenvoNoListView.hideFootView();
                        if (gameInfo.list.size() == 0)
                        {
                            changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
                        }
                    }
                }
                else
                {
                    changeEmptyViewState(IMessageSender.DATA_REFRESH_NO_DATA);
                }
                break;
            case POS_HOTOPEN:
                gameListAdapter.setGames(hotOpenGames.list);
                break;
            default:
                break;
            }
            gameListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Footer click asks for the next page, 10 items further on.
     */
    @Override
    public void onClick(View v)
    {
        size += 10;
        refreshData();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The observer is registered before super.onCreate, so database operation callbacks reach
        // downloadOb.
        registDownloadOb(downloadOb);
        super.onCreate(savedInstanceState);
        dataCache = DataCache.getInstance();
        // The adapter is created here, before any view exists, so initRawParams and refreshView
        // can use it.
        gameListAdapter = new GameListAdapter(getActivity().getLayoutInflater());
        gameListAdapter.setDefaultLayout(R.layout.item_custom_list);
        // A restored state brings back the loaded data together with the offset, list type, rank
        // type and game mode. A missing key_pos falls back to 1.
        if (savedInstanceState != null)
        {
        	if (!savedInstanceState.isEmpty())
			{
        		gameInfo = (GameInfo) readCache(savedInstanceState,GameInfo.class, KEY_CUSTOM_GAMEINFO);
        		hotOpenGames = (HotOpenGames) readCache(savedInstanceState, HotOpenGames.class, KEY_CUSTOM_HOTOPENGAME);
    			size = savedInstanceState.getInt("key_size", 0);
    			// A missing key_pos falls back to 1.
    			pos = savedInstanceState.getInt("key_pos", 1);
    			rankType = savedInstanceState.getInt("key_rank_type", -1);
    			gameMode = savedInstanceState.getInt("youximoshi", -1);
			}
        }
        // After a restore, pos is no longer -1, so the arguments are skipped and the restored rank
        // type and game mode are used.
        initRawParams();
        // A network request is made only when no data came back from the saved state.
        if (gameInfo == null && hotOpenGames == null)
			refreshData();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Each entity is written only when it has been loaded. The restore then reads back
        // whichever was saved.
        if (gameInfo != null)
        {
            writeCache(gameInfo, GameInfo.class, outState, KEY_CUSTOM_GAMEINFO);
        }
        if (hotOpenGames != null)
        {
            writeCache(hotOpenGames, HotOpenGames.class, outState, KEY_CUSTOM_HOTOPENGAME);
        }
        // The offset, list type, rank type and game mode are saved so that paging continues from
        // the same point after restore.
        outState.putInt("key_size", size);
        outState.putInt("key_pos", pos);
        outState.putInt("key_rank_type", rankType);
        outState.putInt("youximoshi", gameMode);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Inflates the list and makes the adapter both its data source and its row click handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.child_fragment_main, viewGroup, false);
        zenvoNoListView = (ZenvoNoListView) view.findViewById(R.id.page_listView);
        zenvoNoListView.setAdapter(gameListAdapter);
        zenvoNoListView.getRefreshableView().setOnItemClickListener(gameListAdapter);
        bindListener();
        // Restored data is drawn again right away without a new request.
        if (gameInfo != null || hotOpenGames != null)
        {
            refreshView();
        }
        return view;
    }
    
    /**
     * Reaching the last row loads the next page in the same way as a footer click.
     */
    @Override
    public void onMyLastItemVisible()
    {
        size += 10;
        refreshData();
    }
    
    /**
     * Reacts to database changes for one game id, and only while the adapter holds rows. DELETE
     * finds the row by id and resets it. UPDATA copies the stored record into the matching item.
     */
    private DBObserver.OperationOb downloadOb = new DBObserver.OperationOb()
    {
        @Override
        public void onOperationComplete(DBObserver.BaseOperator operator, String gameId)
        {
            LogUtil.d("checkErr", "mainChildFragmentMain  onOperationComplete");
            if (getActivity() != null)
            {
                // This local pos is a row index in the adapter's list and hides the list-type
                // field of the same name.
                int pos;
                Game4DB game4DB = dataCache.query(getActivity(), gameId);
                if (gameListAdapter.getCount() > 0)
                {
                    switch (operator)
                    {
                    case DELETE:
                        pos = Game4DB.getPosFromListByGameId(gameListAdapter.getGames(), gameId);
                        if (pos != -1)
                        {
                            gameListAdapter.getGames().get(pos).reSet();
                            gameListAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            LogUtil.d("anfan", "delete fail");
                        }
                        break;
                    case UPDATA:
                        if (game4DB != null && gameListAdapter.getGames() != null)
                        {
                            GameListAdapter.ViewHolder vh = gameListAdapter.notifyMap.get(game4DB.id);
                            pos = Game.getPosFromListByGameId(gameListAdapter.getGames(), game4DB.id);
                            if (pos != -1)
                            {
                                gameListAdapter.getGames().get(pos).replaceCacheInfo(game4DB);
                                // redraw the row only if its holder still shows this game
                                if (vh!=null && vh.gameId.equals(game4DB.id) && pos == vh.position)
                                {
                                    // Calling getView with the holder's own root view redraws that
                                    // single row in place without refreshing the whole list.
                                    gameListAdapter.getView(pos, vh.rootView, null);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            
        }
    };


    /**
     * Pull-to-refresh goes back to offset 0, so the result replaces the held list.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> listView)
    {
        size = 0;
        refreshData();
    }
    
}
