/*
 * Runs a tabbed search screen with five result lists (posts, cigar brands, cigars, users, news),
 * each a SearchBaseListFragment paged in a ViewPager. Typing is debounced by a one-second Timer
 * whose task hops back to the UI thread and searches the current tab. Pressing the search key,
 * tapping a hot tag or tapping a history entry searches at once. Every search cancels the pending
 * timer, hides the recommendation panel, stores the keyword in the SearchHistory table and hands
 * it to the fragment for the current tab. currentTab is shared by the pager, the tab bar and every
 * search path. It only changes through selectTab.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ButtonTagAdapter;
import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.adapter.HotSearchAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.ButtonTag;
import com.welvivik.cigar.model.SearchHistory;
import com.welvivik.cigar.ui.utils.CigarApi2;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity {

    public static final String TYPE_FLAG = "type_flag";
    public static final String EXTRA_SEARCH_STRING = "extraSearchString";

    /**
     * Debounce state. Each keystroke replaces both the timer and its task, and lastKeyword holds
     * the trimmed text last acted on, so edits that leave the trimmed text unchanged schedule
     * nothing.
     */
    Timer searchTimer;
    TimerTask searchTimerTask;
    String lastKeyword;

    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;

    @ViewInject(R.id.history_wrap)
    private ViewGroup historyWrap;

    @ViewInject(R.id.recommend_wrap)
    private ScrollView recommendWrap;

    @ViewInject(R.id.search_viewpager)
    private ViewPager searchPager;

    private SearchPostListFragment postListFragment;
    private SearchCigarBrandListFragment cigarBrandListFragment;
    private SearchCigarListFragment cigarListFragment;
    private SearchUserListFragment userListFragment;
    private SearchNewsListFragment newsListFragment;
    private FragmentAdapter pagerAdapter;
    /**
     * Order matters: list position, pager page, tab view index in tabWrap and the case numbers in
     * search() must all match (0 posts through 4 news).
     */
    private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
    private Context context;
    private int currentTab = 0;
    public static final int ON_CURRENT_CHANGE = 11;
    /**
     * Page changes are posted here rather than handled inside the pager callback, so changeTab
     * runs on a later pass of the main looper.
     */
    Handler tabHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == ON_CURRENT_CHANGE) {
                changeTab((int) msg.obj);
                pagerAdapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // Stops a pending debounce task from calling search on a destroyed activity.
            cancelTimer();
        } catch (Exception e) {

        }
    }

    @ViewInject(R.id.top_wrap)
    private ViewGroup topWrap;

    public void changeTab(int index) {

        try {
            // Acting only on a real change keeps a reselected page from searching twice. The
            // keyword is applied to the new tab before selectTab updates currentTab.
            if (currentTab != index) {
                search(index, searchInput.getText().toString().trim());
                selectTab(index);
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.search_clear)
    public void onClear(View view) {

        searchInput.setText("");
    }

    /**
     * Wires the text watcher for debounced searching and the keyboard action for immediate
     * searching.
     */
    public void iniSearch() {
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                final String keyword = searchInput.getText().toString();
                clearButton.setVisibility(keyword.equals("") ? View.INVISIBLE : View.VISIBLE);
                // Clearing the box searches the current tab with an empty keyword at once, with no
                // delay.
                if (keyword.trim().equals("")) {
                    search(currentTab, "");
                }
                if (keyword.trim().equals(lastKeyword)) {
                    return;
                }
                NetworkUtils.log("onTextChanged");
                lastKeyword = keyword.trim();
                // Cancelling first means only the newest keystroke's task survives. For example,
                // typing "ab" and then "abc" 0.4 s later cancels the first task, so a single
                // search for "abc" fires about 1.4 s after the first key.
                cancelTimer();
                // search one second after typing stops
                searchTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        final TimerTask task = this;
                        if (!keyword.trim().equals("")) {
                            try {
                                if (!((BaseActivity) context).isFinishing()) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // A newer keystroke or a search started another way
                                            // replaces or nulls searchTimerTask, so a task that
                                            // already fired but was overtaken before reaching the
                                            // UI thread drops out here.
                                            if (searchTimerTask != task) {
                                                return;
                                            }
                                            cancelTimer();
                                            search(currentTab, keyword.trim());
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                };
                searchTimer = new Timer();
                searchTimer.schedule(searchTimerTask, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        searchInput.addTextChangedListener(watcher);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {

                boolean remove = false;
                // A hardware Enter sends a down event and an up event; the up event is swallowed
                // so only one of them calls submitSearch.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    submitSearch();
                    remove = true;
                }
                return remove;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        // SearchTxt must be read before initContent, because createFragments passes it to every
        // fragment it builds.
        SearchTxt = this.getIntent().getStringExtra(EXTRA_SEARCH_STRING);
        currentTab = this.getIntent().getIntExtra(TYPE_FLAG, 0);

        // context is assigned before initContent because initPager and loadHotTags cast it to
        // FragmentActivity and Activity.
        context = this;
        initContent();
    }

    @OnClick(R.id.history_delete)
    public void onDelete(View view) {

        try {
            // Removes every stored keyword, then redraws the history area, which is hidden once
            // the table is empty.
            DbUtils.create(context).deleteAll(SearchHistory.class);
            loadHistory(false);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the five tab fragments with the initial search text. It gives each one the same
     * listener: a non-empty keyword is written into the search box, which then goes through the
     * debounced watcher. An empty keyword brings back the recommendation panel and the collapsed
     * history.
     */
    private void createFragments() {
        postListFragment = (SearchPostListFragment) SearchBaseListFragment.createWithUrl(SearchTxt, SearchPostListFragment.class);
        cigarBrandListFragment = (SearchCigarBrandListFragment) SearchBaseListFragment.createWithUrl(SearchTxt, SearchCigarBrandListFragment.class);
        cigarListFragment = (SearchCigarListFragment) SearchBaseListFragment.createWithUrl(SearchTxt, SearchCigarListFragment.class);
        userListFragment = (SearchUserListFragment) SearchBaseListFragment.createWithUrl(SearchTxt, SearchUserListFragment.class);
        newsListFragment = (SearchNewsListFragment) SearchBaseListFragment.createWithUrl(SearchTxt, SearchNewsListFragment.class);
        postListFragment.setOnSearchListener(new SearchBaseListFragment.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {

                if (!StringUtils.isEmpty(keyword)) {
                    searchInput.setText(keyword);
                    // Puts the cursor after the inserted keyword so further typing appends to it.
                    searchInput.setSelection(searchInput.getText().toString().length());
                }else{
                    recommendWrap.setVisibility(View.VISIBLE);
                    loadHistory(false);
                }
            }
        });
        cigarBrandListFragment.setOnSearchListener(new SearchBaseListFragment.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {

                if (!StringUtils.isEmpty(keyword)) {
                    searchInput.setText(keyword);
                    searchInput.setSelection(searchInput.getText().toString().length());
                }else{
                    recommendWrap.setVisibility(View.VISIBLE);
                    loadHistory(false);
                }
            }
        });
        cigarListFragment.setOnSearchListener(new SearchBaseListFragment.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {

                if (!StringUtils.isEmpty(keyword)) {
                    searchInput.setText(keyword);
                    searchInput.setSelection(searchInput.getText().toString().length());
                }else{
                    recommendWrap.setVisibility(View.VISIBLE);
                    loadHistory(false);
                }
            }
        });
        userListFragment.setOnSearchListener(new SearchBaseListFragment.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {

                if (!StringUtils.isEmpty(keyword)) {
                    searchInput.setText(keyword);
                    searchInput.setSelection(searchInput.getText().toString().length());
                }else{
                    recommendWrap.setVisibility(View.VISIBLE);
                    loadHistory(false);
                }
            }
        });
        newsListFragment.setOnSearchListener(new SearchBaseListFragment.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {

                if (!StringUtils.isEmpty(keyword)) {
                    searchInput.setText(keyword);
                    searchInput.setSelection(searchInput.getText().toString().length());
                }else{
                    recommendWrap.setVisibility(View.VISIBLE);
                    loadHistory(false);
                }
            }
        });
        // Clearing first keeps the list at exactly five entries if this runs again.
        fragments.clear();
        fragments.add(postListFragment);
        fragments.add(cigarBrandListFragment);
        fragments.add(cigarListFragment);
        fragments.add(userListFragment);
        fragments.add(newsListFragment);

    }

    private void initContent() {
        initPager();
        iniSearch();
        loadHotTags();
    }

    private List<ButtonTag> hotTagList = new ArrayList<ButtonTag>();

    /**
     * Asks the server for hot search terms and shows them in a two-column grid. A tap searches the
     * current tab with the tag's name. The top area is hidden when the list comes back empty.
     */
    private void loadHotTags() {
        RecyclerView rankList = (RecyclerView) findViewById(R.id.rank_list);
        hotTagList.clear();
        CigarApi2.loadHotSearch((Activity) context, new CigarApi2.HotSearchCallback() {

            @Override
            public void onHotSearchResult(ArrayList<ButtonTag> tagList) {

                try {
                    // The returned list replaces the field, so the click handler reads from the
                    // same list the adapter was built on.
                    hotTagList = tagList;

                    if (hotTagList.size() > 0) {
                        rankList.setHasFixedSize(true);
                        rankList.setNestedScrollingEnabled(false);
                        int numberOfColumns = 2;
                        RecyclerView.LayoutManager layoutManager;
                        layoutManager = new GridLayoutManager(context, numberOfColumns);

                        rankList.setLayoutManager(layoutManager);
                        HotSearchAdapter rankAdapter = new HotSearchAdapter(context, hotTagList);
                        rankAdapter.setOnItemClickListener(new HotSearchAdapter.HotSearchItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {
                                ButtonTag tag = hotTagList.get(position);
                                search(currentTab, tag.getName());
                            }
                        });
                        rankList.setAdapter(rankAdapter);
                    }
                    topWrap.setVisibility(hotTagList.size() <= 0 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    NetworkUtils.log(e.getMessage());
                }
            }
        });
    }

    @ViewInject(R.id.search_txt)
    private EditText searchInput;

    @ViewInject(R.id.search_clear)
    private ViewGroup clearButton;

    private void initPager() {
        createFragments();
        // The raw cast lets the adapter take the list of BaseListFragment.
        pagerAdapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
        searchPager.setAdapter(pagerAdapter);
        searchPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {

                Message msg = new Message();
                msg.obj = index;
                msg.what = ON_CURRENT_CHANGE;
                tabHandler.sendMessage(msg);
            }
        });
        // This happens before selectTab so the pager opens on the tab requested through TYPE_FLAG
        // without animating.
        searchPager.setCurrentItem(currentTab, false);
        // A limit of 9 is more than the four neighbouring pages, so all five fragments stay alive
        // and keep their results while switching tabs.
        searchPager.setOffscreenPageLimit(9);
        selectTab(currentTab);

        // Each tab view only moves the pager. The search and the highlight then follow through
        // onPageSelected and the handler.
        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int index = i;
            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (index != currentTab) {
                        searchPager.setCurrentItem(index);
                    }

                }
            });
        }
    }

    /**
     * Runs for the keyboard search action. Blank input shows an alert instead of searching.
     */
    private void submitSearch() {
        String keyword = searchInput.getText().toString().trim();
        if (keyword.equals("")) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入关键词", true);
        } else {
            search(currentTab, keyword);
        }
    }

    private List<SearchHistory> historyList = new ArrayList<SearchHistory>();

    /**
     * Stores the keyword unless a row with the same name already exists, compared without case, so
     * "Cigar" is skipped when "cigar" is stored. The existing row keeps its old date. Blank
     * keywords are never stored. If the lookup fails, the list stays null and the keyword is saved
     * as new.
     */
    private void saveHistory(String keyword) {
        List<SearchHistory> list=null;
        try {
              list = DbUtils.create(context).findAll(Selector.from(SearchHistory.class).orderBy("date",true));
        } catch (DbException e1) {
            e1.printStackTrace();
            NetworkUtils.log(e1.getMessage());
        }
        boolean find = false;
        if (list != null) {
            for (SearchHistory his : list) {
                if (his.getName()!=null&&his.getName().equalsIgnoreCase(keyword)) {
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            if (!StringUtils.isEmpty(keyword.trim())) {
                SearchHistory hs = new SearchHistory();
                hs.setDate(new Date().getTime());
                hs.setIsHot(false);
                hs.setIsRecommend(false);
                hs.setName(keyword);
                try {
                    DbUtils.create(context).save(hs);
                } catch (DbException e) {
                    e.printStackTrace();
                    NetworkUtils.log(e.getMessage());
                }
            }
        }

    }

    /**
     * Central entry for every search path. Cancelling the timer here stops a debounce task that is
     * still pending from running the same search again. An index outside 0 to 4 still saves
     * history but updates no fragment.
     */
    private void search(int tabIndex, String keyword) {
        cancelTimer();
        recommendWrap.setVisibility(View.GONE);
        try {
            if (keyword != null || StringUtils.isEmpty(keyword)) {
                searchInput.setSelection(searchInput.getText().toString().length());
            }
        } catch (Exception e) {
        }
        saveHistory(keyword);
        switch (tabIndex) {
            case 0:
                NetworkUtils.log("postListFragment search:"+keyword);
                if (postListFragment != null) {
                    postListFragment.setKeyword(keyword);
                }
                break;
            case 1:
                if (cigarBrandListFragment != null) {
                    cigarBrandListFragment.setKeyword(keyword);
                }
                break;
            case 2:
                if (cigarListFragment != null) {
                    cigarListFragment.setKeyword(keyword);
                }
                break;
            case 3:
                if (userListFragment != null) {
                    userListFragment.setKeyword(keyword);
                }
                break;
            case 4:
                if (newsListFragment != null) {
                    newsListFragment.setKeyword(keyword);
                }
                break;
        }
    }

    /**
     * The parameter shadows the field. DisplayUtils gets the new index and the old one
     * (this.currentTab), and only then is the field updated. If DisplayUtils throws, currentTab
     * keeps its old value.
     */
    private void selectTab(int currentTab) {
        try {
            DisplayUtils.selectTab(context, tabWrap, currentTab, this.currentTab);
            this.currentTab = currentTab;
        } catch (Exception e) {
            NetworkUtils.log(e.getMessage());
        }
    }

    /**
     * Rebuilds the history grid from the database. Collapsed, it shows at most six entries. The
     * toggle appears only when more than six are stored, and checking it reloads with all of them.
     * For example, 10 rows collapsed gives len 6 with the toggle visible, and 4 rows gives len 4
     * with the toggle hidden.
     */
    private void loadHistory(boolean all) {
        final RecyclerView historyView = (RecyclerView) findViewById(R.id.history_list);
        historyList.clear();
        try {
            List<SearchHistory> xlist = DbUtils.create(context).findAll(Selector.from(SearchHistory.class).orderBy("date",true));
            if (xlist != null && xlist.size() > 0) {
                // collapsed view shows at most 6 entries
                int len = all ? xlist.size() : (xlist.size() >= 6 ? 6 : xlist.size());
                for (int i = 0; i < len; i++) {
                    historyList.add(xlist.get(i));
                }
            }
            historyWrap.setVisibility(historyList.size() > 0 ? View.VISIBLE : View.GONE);
            CheckBox historyToggle = (CheckBox) findViewById(R.id.history_toggle);
            if (xlist != null && xlist.size() > 6) {
                historyToggle.setVisibility(View.VISIBLE);
            } else {
                historyToggle.setVisibility(View.GONE);
            }
            if (all) {
                // The check state is set to match the requested mode before the listener is
                // attached again, so the box reflects what is shown.
                historyToggle.setChecked(true);
            } else {
                historyToggle.setChecked(false);
            }
            historyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton iView, boolean checked) {

                    loadHistory(checked);
                }
            });
        } catch (DbException e) {
            NetworkUtils.log(e.getMessage());
            e.printStackTrace();
        }

        try {
            if (historyList.size() > 0) {
                historyView.setHasFixedSize(true);
                historyView.setNestedScrollingEnabled(false);
                int numberOfColumns = 2;

                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, numberOfColumns);
                historyView.setLayoutManager(layoutManager);
                ButtonTagAdapter historyAdapter = new ButtonTagAdapter(context, (List) historyList);
                historyAdapter.setOnItemClickListener(new ButtonTagAdapter.OnTagClickListener() {

                    @Override
                    public void onTagClick(View view, int position) {
                        // historyList is typed as SearchHistory yet assigned to ButtonTag here, so
                        // SearchHistory is a ButtonTag type, and its name is used as the keyword.
                        ButtonTag tag = historyList.get(position);
                        search(currentTab, tag.getName());
                    }
                });
                historyView.setAdapter(historyAdapter);
            }
        } catch (Exception e) {
            NetworkUtils.log(e.getMessage());
        }
    }



    /**
     * Cancels and nulls both the task and the timer. The null left behind is what makes an
     * overtaken task's UI-thread check fail.
     */
    void cancelTimer() {
        NetworkUtils.log("clearTimer");
        try {
            if (searchTimerTask != null) {
                searchTimerTask.cancel();
                searchTimerTask = null;
            }
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Initial search text from the launching intent, read once in onCreate and handed to every
     * fragment at creation.
     */
    public String SearchTxt;
}
