/*
 * Runs a search screen for games and gift packs. Before a search, one ViewPager shows two pages:
 * hot keywords fetched from the server and the saved search history. Submitting a keyword swaps
 * the same pager to a result adapter with one paged list for games and one for gifts. All network
 * traffic goes through requestData, where ActionType decides whether a response fills the hot
 * keywords, replaces a result list or appends to it, and DataType picks the parser and request
 * parameters. The offsets gameSize and giftSize grow by 10 per load-more and reset to 0 on a new
 * search or pull-to-refresh, while history is loaded from Preferences in onCreate and written back
 * in finish().
 */
package com.zenvono.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.game.main.GameListAdapter;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.entity.GameInfo;
import com.zenvono.helper.entity.Gift;
import com.zenvono.helper.entity.GiftInfo;
import com.zenvono.helper.gift.GiftAdapter;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.util.Preferences;
import com.zenvono.widget.ZenvoNoListView;
import com.zenvono.widget.ZenvoNoListView.FootViewState;
import com.zenvono.widget.ZenvoNoPagerIndicator;
import com.zenvono.widget.PullToRefreshListener;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements

PullToRefreshListener {

    /**
     * Hot keywords from the initialize request; the grid adapter wraps this list directly, so
     * adding to it and notifying refreshes the grid.
     */
    List<String> mHotSearchs = new ArrayList<String>();
    /**
     * Search history kept as a HashSet, so duplicates are dropped and no insertion order is kept;
     * it is filled in onCreate, grown by saveKeyword and persisted in finish().
     */
    Set<String> mNearestSearchs = new HashSet<String>();

    EditText mETSearchKeyword;

    /**
     * Kept so initSearchUI can put the same pre-search adapter back after results were shown.
     */
    ViewPagerAdapter mSearchAdapter;

    ZenvoNoPagerIndicator zenvoNoPagerIndicator;

    /**
     * Result tab titles; refreshGameUI and refreshGiftUI overwrite entries with counts, e.g. 12
     * games gives "游戏(12)", and the reset methods restore the plain text.
     */
    String[] resultTitles = new String[] { "游戏", "礼包" };

    ViewPager mViewPager;

    static String KEYWORD = "keyword"; // 关键词
    /**
     * ViewPagerAdapter takes its page count from this array, so there are 2 pre-search pages.
     */
    static String[] titles = new String[] { "热门搜索", "搜索历史" };
    /**
     * Last keyword accepted by search(); onRefresh and onMyLastItemVisible reuse it for their
     * requests.
     */
    private String keyword;

    /**
     * Offset sent as a string with each game request; it grows by 10 per load-more and returns to
     * 0 on a new search or refresh.
     */
    int gameSize = 0;

    /**
     * Offset for gift requests, kept the same way as gameSize.
     */
    int giftSize = 0;

    /**
     * Set at the end of search() to the keyword just submitted.
     */
    private String preKeyword;

    /**********************************
     * 历史记录
     **********************************/
    boolean isNeedSaveToPref = false;

    /**
     * Created on the first switch to results and reused on later switches.
     */
    ResultAdapter mResultAdapter;

    ArrayAdapter<String> mlistAdapter;

    /**
     * Added only when the history is non-empty at the time the history page is built.
     */
    TextView mFooterView;// 清除所有历史记录
    /*****************************
     * 热门搜索
     *****************************/
    ArrayAdapter<String> mgridAdapter;

    /**
     * Cached game result page; initGameUI builds it once so ResultAdapter can hand back the same
     * view with its loaded rows.
     */
    View mGameView;
    ZenvoNoListView mLVGame;
    /**
     * Shared with mGameAdapter through setGames; refreshGameUI and resetGameUI change it in place
     * and then notify.
     */
    List<Game4DB> mSearchGames = new ArrayList<Game4DB>();
    GameListAdapter mGameAdapter;

    View mGiftView;
    ZenvoNoListView mLVGift;
    /**
     * Shared with mGiftAdapter through setData and changed in place the same way as mSearchGames.
     */
    List<Gift> mSearchGifts = new ArrayList<Gift>();
    GiftAdapter mGiftAdapter;
    /**
     * Tab index captured by onRefresh and onMyLastItemVisible; the loadMore failure branch uses
     * it, not the request type, to choose which list and offset to adjust.
     */
    int curPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*****************************
         * 历史记录初始化
         ****************************/
        Set<String> keyWords = Preferences.loadSet(this);
        // History goes into the in-memory set before initUI, so the history page sees it when the
        // pager builds it.
        if (keyWords.size() > 0) {
            mNearestSearchs.addAll(keyWords);
        }

        initUI();
    }

    private void initUI() {
        // Pre-search pages are shown first; the result adapter replaces this one only once a
        // search runs.
        mSearchAdapter = new ViewPagerAdapter();
        setContentView(R.layout.activity_search);
        mETSearchKeyword = (EditText) findViewById(R.id.et_search);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        zenvoNoPagerIndicator = (ZenvoNoPagerIndicator) findViewById(R.id.indicator);
        zenvoNoPagerIndicator.setCustomLayoutParams(2);

        mViewPager.setAdapter(mSearchAdapter);
        zenvoNoPagerIndicator.setViewPager(mViewPager);

        bindListener();

        // With a null keyword no JSON handler is passed, so the response arrives as a raw String
        // and is parsed in the initialize branch as the hot keyword list.
        requestData(null, DataType.game, ActionType.initialize);

    }

    /**
     * 初始化监听
     */
    private void bindListener() {
        mETSearchKeyword.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the keyboard's search action starts a search; any other action returns
                // false so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(true);
                    handle = true;
                }
                return handle;
            }
        });

        mETSearchKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field returns the pager to the hot and history pages; typing text
                // does nothing until a search is submitted.
                if (TextUtils.isEmpty(s.toString())) {
                    initSearchUI();
                }

            }
        });
        // The search icon behaves like the keyboard's search action and saves the keyword.
        findViewById(R.id.iv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search(true);
            }
        });
    }

    /**
     * 保存搜索关键词，返回是否为新关键词
     */
    private boolean saveKeyword(String keyword) {
        // HashSet.add returns false when the keyword is already present and leaves the set
        // unchanged, e.g. searching "abc" twice reports true, then false.
        boolean isNewKeyword = mNearestSearchs.add(keyword);

        if (mlistAdapter != null) {
            mlistAdapter.notifyDataSetChanged();
        }
        return isNewKeyword;
    }

    @Override
    public void finish() {
        // 保存历史的数据
        super.finish();
        // Writes only if a new keyword was added and the set is not empty; after clearing history
        // the stored set was already removed by Preferences.removeSet.
        if (isNeedSaveToPref) {
            if (!mNearestSearchs.isEmpty()) {
                Preferences.saveSet(getActivity(), mNearestSearchs);
            }
        }

    }

    /**
     * Sends one request and routes its result by actionType; the search and loadMore branches use
     * mLVGame and mLVGift, which exist only after ResultAdapter has built the result pages.
     */
    private void requestData(final String keyword, final DataType type, final ActionType actionType) {
        // Every request posts to the same endpoint; games use DataInterface.getHotSearch with
        // gameSize and gifts use getSearchedGift with giftSize, each offset turned into a string.
        new NormalThread().excute4Post(getActivity(), "http://api.gamehub.example/index.php", new NetBase() {

            @Override
            public void beginOnNetWork(String url) {
            }

            @Override
            public void failedOnError(String url, int errorCode, String errorMessage) {
                Context context = getActivity();
                // With no network the lists show a reload footer; any other failure, including a
                // null result, is treated as having no more data.
                if (context != null && !NetworkUtil.isNetworkAvailable(context)) {
                    // 网络不可用，显示重新加载
                    switch (actionType) {
                        // An offline new search empties and marks both tabs, because both requests
                        // were sent together by search().
                        case search:
                            mLVGame.onRefreshComplete();
                            mLVGift.onRefreshComplete();
                            resetGameUI();
                            resetGiftUI();
                            mLVGame.changeState(FootViewState.FAIL_TO_RELOAD);
                            mLVGift.changeState(FootViewState.FAIL_TO_RELOAD);
                            break;
                        case loadMore:
                            mLVGame.onRefreshComplete();
                            mLVGift.onRefreshComplete();
                            // The tab is chosen from curPos, set when the load-more was triggered.
                            if (curPos == 0) {
                                mLVGame.changeState(FootViewState.FAIL_TO_RELOAD);
                            } else {
                                mLVGift.changeState(FootViewState.FAIL_TO_RELOAD);
                            }
                            // Undoes the += 10 from onMyLastItemVisible so a retry asks for the
                            // same page again, e.g. 20 goes back to 10; at 0 nothing is
                            // subtracted, so the offset never goes below 0.
                            if (curPos == 0) {
                                if (gameSize != 0) {
                                    gameSize -= 10;
                                }
                            } else {
                                if (giftSize != 0) {
                                    giftSize -= 10;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // 无更多数据
                    switch (actionType) {
                        // Only the tab whose request failed is emptied, and its refresh ends.
                        case search:
                            if (type == DataType.game) {
                                mLVGame.onRefreshComplete();
                                resetGameUI();
                                mLVGame.changeState(FootViewState.NO_MORE);
                            } else {
                                mLVGift.onRefreshComplete();
                                resetGiftUI();
                                mLVGift.changeState(FootViewState.NO_MORE);
                            }
                            break;
                        case loadMore:
                            // In this branch the offset keeps its increment and the footer only
                            // shows that nothing more is available.
                            if (curPos == 0) {
                                mLVGame.changeState(FootViewState.NO_MORE);
                            } else {
                                mLVGift.changeState(FootViewState.NO_MORE);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void succeedOnResult(String url, Object result) {
                // A null result is sent to failedOnError with code 0, so it ends in the same
                // offline or no-more handling.
                if (result != null) {
                    switch (actionType) {
                        case initialize:

                            try {
                                // Expects a JSON object whose "list" array holds objects with a
                                // "keyword" string; a JSONException stops the loop but keywords
                                // added before it stay in mHotSearchs.
                                JSONObject jo = new JSONObject((String) result);
                                JSONArray ja = jo.getJSONArray("list");
                                for (int i = 0, size = ja.length(); i < size; i++) {
                                    JSONObject json = ja.getJSONObject(i);
                                    mHotSearchs.add(json.getString("keyword"));
                                }

                                // The grid is notified only when there is at least one keyword;
                                // updateUI itself skips the call if the grid page was not built
                                // yet.
                                if (!mHotSearchs.isEmpty()) updateUI();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case search:
                            if (type == DataType.game) {
                                mLVGame.onRefreshComplete();
                                // Puts the footer back into its loading state, so an earlier
                                // NO_MORE or reload state does not block later pages.
                                mLVGame.changeState(FootViewState.VIEW_STATE_ISLOADING);
                                if (result instanceof GameInfo) {
                                    GameInfo gameInfo = (GameInfo) result;
                                    // true replaces the list; a result that is not a GameInfo
                                    // leaves the list as it was.
                                    refreshGameUI(gameInfo.list, true);
                                }
                            } else {
                                mLVGift.onRefreshComplete();
                                mLVGift.changeState(FootViewState.VIEW_STATE_ISLOADING);
                                if (result instanceof GiftInfo) {
                                    GiftInfo giftInfo = (GiftInfo) result;
                                    refreshGiftUI(giftInfo.list, true);
                                }
                            }
                            break;
                        case loadMore:
                            if (type == DataType.game) {
                                mLVGame.onRefreshComplete();
                                mLVGame.changeState(FootViewState.VIEW_STATE_ISLOADING);
                                if (result instanceof GameInfo) {
                                    GameInfo gameInfo = (GameInfo) result;
                                    // false appends this page to the rows already shown.
                                    refreshGameUI(gameInfo.list, false);
                                }
                            } else {
                                mLVGift.onRefreshComplete();
                                mLVGift.changeState(FootViewState.VIEW_STATE_ISLOADING);
                                if (result instanceof GiftInfo) {
                                    GiftInfo giftInfo = (GiftInfo) result;
                                    refreshGiftUI(giftInfo.list, false);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    failedOnError(url, 0, "");
                }

            }
        }, (keyword != null ? new HandleJson() {

            @Override
            public Object HandlerJsonToEntity(String result) throws JsonSyntaxException {
                return (type == DataType.game ? new Gson().fromJson(result, GameInfo.class) : new Gson().fromJson(result, GiftInfo.class));
            }
        } : null), (type == DataType.game ? DataInterface.getHotSearch(keyword, gameSize + "") : DataInterface.getSearchedGift(keyword, giftSize + "")));// end request
    }

    /**
     * isSaveKeyword is false for history clicks, since that keyword is already in the history set.
     */
    private void search(boolean isSaveKeyword) {

        // Trimming makes "  abc " search as "abc", and whitespace-only input becomes empty and is
        // ignored.
        keyword = mETSearchKeyword.getText().toString().trim();

        if (TextUtils.isEmpty(keyword) || preKeyword == keyword) {
            return;
        }
        /**
         * 隐藏输入法
         */
        InputMethodManager IMMgr = (InputMethodManager) mETSearchKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view has focus and the input method is active.
        View currentFocus = getActivity().getCurrentFocus();
        if ((currentFocus != null) && IMMgr.isActive()) {
            IMMgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
        }
        if (isSaveKeyword) {
            // Any keyword new to the history marks the set for writing back in finish().
            isNeedSaveToPref |= saveKeyword(keyword);
        }

        // A new keyword restarts both result lists from offset 0.
        gameSize = 0;

        giftSize = 0;

        // Shows the result tabs; if they are already shown nothing changes.
        initSearchResultUI();

        // Two separate requests go out; each success callback updates only the tab matching its
        // own type.
        requestData(keyword, DataType.game, ActionType.search);
        requestData(keyword, DataType.gift, ActionType.search);

        preKeyword = keyword;

    }

    /**
     * The grid adapter exists only once the hot page has been built; before that the grid reads
     * mHotSearchs when it is created.
     */
    private void updateUI() {
        if (mgridAdapter != null) mgridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the pre-search pages anew on each instantiate, so the history page shows the set as
     * it was at that moment.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            View view = null;

            switch (position) {
                case 0:
                    // AUTO_FIT with stretched columns fits as many keyword cells per row as the
                    // width allows.
                    GridView hotView = new GridView(getActivity());
                    hotView.setNumColumns(GridView.AUTO_FIT);
                    hotView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    hotView.setLayoutParams(layoutParams);

                    hotView.setSelector(android.R.color.transparent);
                    // The adapter wraps mHotSearchs itself, so keywords that arrive later show
                    // after notifyDataSetChanged.
                    mgridAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1, mHotSearchs);
                    hotView.setAdapter(mgridAdapter);
                    hotView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A hot keyword click fills the field, moves the cursor to its end and
                            // runs a search that saves the keyword.
                            String keyword = mgridAdapter.getItem(position);
                            mETSearchKeyword.setText(keyword);
                            mETSearchKeyword.setSelection(keyword.length());

                            search(true);
                        }
                    });
                    view = hotView;

                    break;

                case 1:
                    final ListView listView = new ListView(getActivity());
                    listView.setCacheColorHint(android.R.color.transparent);
                    listView.setSelector(android.R.color.transparent);
                    LogUtil.i(getTag(), "历史记录 " + mNearestSearchs.size());
                    // The list shows a copy of the set, so clearing history must empty both this
                    // copy and mNearestSearchs.
                    final List<String> searchedWords = new ArrayList<String>(mNearestSearchs);
                    mlistAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_2, searchedWords);
                    // With no history there is nothing to clear, so no footer is added.
                    if (mNearestSearchs.size() > 0) {
                        mFooterView = (TextView) View.inflate(getActivity(), R.layout.simple_list_item_2, null);
                        mFooterView.setText("清除历史记录");
                        mFooterView.setGravity(Gravity.CENTER);
                        mFooterView.setTextColor(Color.BLACK);
                        listView.addFooterView(mFooterView, null, true);
                    }
                    listView.setAdapter(mlistAdapter);
                    listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // When the footer is present it is the last row at getCount() - 1, and
                            // clicking it clears the shown list, the set and the stored history,
                            // then removes the footer.
                            if (position == listView.getCount() - 1) {
                                /*********************************
                                 * 清除所有的历史记录
                                 ********************************/
                                searchedWords.clear(); // 清除数组
                                mNearestSearchs.clear(); // 清空历史记录
                                mlistAdapter.notifyDataSetChanged(); // 通知更新ui
                                // 删除所有的偏好设置
                                Preferences.removeSet(getActivity());
                                if (mFooterView != null) {
                                    // 将清除所有历史的footerView从列表中移除
                                    listView.removeFooterView(mFooterView);
                                }
                            } else {

                                String keyword = mlistAdapter.getItem(position);
                                mETSearchKeyword.setText(keyword);
                                mETSearchKeyword.setSelection(keyword.length());

                                // Searches the chosen history keyword without adding it to history
                                // again.
                                search(false);
                            }
                        }
                    });
                    view = listView;

                    break;
            }

            // The page view is also returned as the key object, which isViewFromObject compares by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            if (obj instanceof View) container.removeView((View) obj);
        }
    }

    /**
     * initialize loads hot keywords, search replaces a tab's list from offset 0, and loadMore
     * appends the next page.
     */
    private enum ActionType {
        initialize, search, loadMore;
    }

    /**
     * Selects the parser class, the DataInterface call and the offset field used by a request.
     */
    private enum DataType {
        gift, game;
    }

    /**
     * Titles are read from resultTitles on every call, so notifying the indicator shows the latest
     * counts.
     */
    class ResultAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return resultTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return resultTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            View view = null;

            switch (position) {
                case 0:

                    // Reuses the cached page, keeping loaded rows and the list views that the
                    // request callbacks update.
                    if (mGameView != null) {
                        view = mGameView;
                    } else {
                        initGameUI();
                        view = mGameView;
                    }
                    break;

                case 1:
                    if (mGiftView != null) {
                        view = mGiftView;
                    } else {
                        initGiftUI();
                        view = mGiftView;
                    }
                    break;
            }

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // The page is only detached; mGameView and mGiftView keep it for reuse.
            if (obj instanceof View) container.removeView((View) obj);
        }
    }

    /*******************************************
     * 切换到搜索结果页面
     ******************************************/
    private void initSearchResultUI() {
        // Switches only when another adapter is set, so searching again on the result screen keeps
        // the current pages.
        if (mViewPager.getAdapter() != null && !(mViewPager.getAdapter() instanceof ResultAdapter)) {
            if (mResultAdapter == null) {
                mResultAdapter = new ResultAdapter();
            }
            mViewPager.setAdapter(mResultAdapter);
            // The indicator redraws its tabs for the new adapter's titles.
            zenvoNoPagerIndicator.notifyDataSetChanged();
        }
    }

    private void initSearchUI() {
        // Reuses mSearchAdapter, which builds fresh grid and history views for the restored pages.
        if (mViewPager.getAdapter() != null && !(mViewPager.getAdapter() instanceof ViewPagerAdapter)) {
            mViewPager.setAdapter(mSearchAdapter);
            zenvoNoPagerIndicator.notifyDataSetChanged();
        }
    }

    private void initGameUI() {
        // Refresh is pull-from-start only; this activity receives the refresh, last-item and
        // footer-click events and routes them by the current tab.
        mGameView = View.inflate(getActivity(), R.layout.child_fragment_main, null);
        mLVGame = (ZenvoNoListView) mGameView.findViewById(R.id.page_listView);
        mLVGame.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGameAdapter = new GameListAdapter(getLayoutInflater());
        mLVGame.setOnRefreshListener(this);

        // Download buttons are turned off in the search result rows.
        mGameAdapter.setEnableDownloadButton(false);

        mLVGame.getRefreshableView().setOnItemClickListener(mGameAdapter);

        mLVGame.setOnMyLastItemVisibleListener(this);
        mLVGame.setOnFootViewClickListener(this);
        mGameAdapter.setDefaultLayout(R.layout.item_custom_list);
        // Binds the adapter to the shared list that refreshGameUI fills.
        mGameAdapter.setGames(mSearchGames);
        mLVGame.setAdapter(mGameAdapter);
    }

    private void initGiftUI() {
        mGiftView = View.inflate(getActivity(), R.layout.child_fragment_main, null);
        mLVGift = (ZenvoNoListView) mGiftView.findViewById(R.id.page_listView);

        mLVGift.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGiftAdapter = new GiftAdapter(getLayoutInflater());
        mLVGift.setOnRefreshListener(this);

        mLVGift.getRefreshableView().setOnItemClickListener(mGiftAdapter);

        mLVGift.setOnMyLastItemVisibleListener(this);
        mLVGift.setOnFootViewClickListener(this);
        // Binds the adapter to the shared gift list that refreshGiftUI fills.
        mGiftAdapter.setData(mSearchGifts);
        mLVGift.setAdapter(mGiftAdapter);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        LogUtil.d("search", "onRefresh");
        // A pull on the current tab resets its offset to 0 and sends a search action, which
        // replaces that tab's list.
        curPos = mViewPager.getCurrentItem();
        switch (curPos) {
            case 0:
                gameSize = 0;
                requestData(keyword, DataType.game, ActionType.search);
                break;

            case 1:

                giftSize = 0;
                requestData(keyword, DataType.gift, ActionType.search);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // A footer click, such as reload after a failure, requests the next page just like
        // reaching the last row.
        onMyLastItemVisible();
    }

    @Override
    public void onMyLastItemVisible() {
        LogUtil.d("search", "onMyLastItemVisible");
        curPos = mViewPager.getCurrentItem();
        switch (curPos) {
            case 0:
                // The offset moves forward before the request, e.g. 0 becomes 10 for the second
                // page; an offline failure moves it back.
                gameSize += 10;
                requestData(keyword, DataType.game, ActionType.loadMore);
                break;

            case 1:
                giftSize += 10;
                requestData(keyword, DataType.gift, ActionType.loadMore);
                break;

            default:
                break;
        }

    }

    /**
     * isEmpty true replaces the list (new search or refresh), false appends a page.
     */
    private void refreshGiftUI(List<Gift> gifts, boolean isEmpty) {
        if (isEmpty) {
            mSearchGifts.clear();
        }
        mSearchGifts.addAll(gifts);

        if (mSearchGifts != null) {
            // The threshold counts the whole list, e.g. 5 results hide the load-more footer and 12
            // show it.
            if (mSearchGifts.size() < 8) { // 当数据少于8条，隐藏加载更多
                mLVGift.hideFootView();
            } else {
                mLVGift.showFootView();
            }
        }

        // 设置更新礼包的标题
        resultTitles[1] = "礼包" + "(" + mSearchGifts.size() + ")";
        // The adapter redraws the rows, then the indicator redraws the tab title with the new
        // count.
        mGiftAdapter.notifyDataSetChanged();
        zenvoNoPagerIndicator.notifyDataSetChanged();
    }

    /**
     * Mirrors refreshGiftUI for games: isEmpty true replaces the list, false appends.
     */
    private void refreshGameUI(List<Game4DB> games, boolean isEmpty) {
        if (isEmpty) {
            mSearchGames.clear();
        }

        mSearchGames.addAll(games);

        if (mSearchGames != null) {
            if (mSearchGames.size() < 8) {// 当数据少于8条，隐藏加载更多
                mLVGame.hideFootView();
            } else {
                mLVGame.showFootView();
            }
        }

        // 设置更新游戏的标题
        resultTitles[0] = "游戏" + "(" + mSearchGames.size() + ")";

        mGameAdapter.notifyDataSetChanged();
        zenvoNoPagerIndicator.notifyDataSetChanged();
    }

    /**
     * Does nothing when the list is already empty; otherwise it clears the rows and resets the tab
     * title to plain text.
     */
    private void resetGameUI() {
        // 设置更新游戏的标题
        if (!mSearchGames.isEmpty()) {
            mSearchGames.clear();
            mGameAdapter.notifyDataSetChanged();
            resultTitles[0] = "游戏";
            zenvoNoPagerIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Works like resetGameUI, but for the gift list and its tab title.
     */
    private void resetGiftUI() {
        if (!mSearchGifts.isEmpty()) {
            mSearchGifts.clear();
            mGiftAdapter.notifyDataSetChanged();
            resultTitles[1] = "礼包";
            zenvoNoPagerIndicator.notifyDataSetChanged();
        }

    }
}
