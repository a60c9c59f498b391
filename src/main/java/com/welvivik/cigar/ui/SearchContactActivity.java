/*
 * Runs a search screen whose keyword reaches a single contact-results fragment held in a
 * ViewPager. Typing is debounced by a one-second Timer, while the keyboard's search or Enter
 * action submits at once. Every path ends in searchInTab, which cancels any pending delayed
 * search, hides the recommendation panel, saves the keyword to the local SearchHistory table and
 * hands it to the fragment when tab 0 is current. Saved history and hot-search tags fill
 * two-column grids, and tapping an entry calls searchInTab again. Page changes go through
 * tabHandler to changeTab, and the watcher, timer task and handlers share currentTab, searchTask,
 * searchTimer and lastKeyword.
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

public class SearchContactActivity extends BaseActivity {

    /**
     * Intent extra key for the starting keyword; onCreate copies it into SearchTxt, which
     * initFragments passes to createWithUrl.
     */
    public static final String EXTRA_SEARCH_STRING = "extraSearchString";
    @ViewInject(R.id.search_txt)
    private EditText searchText;
    @ViewInject(R.id.search_clear)
    private ViewGroup clearButton;

    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    @ViewInject(R.id.history_wrap)
    private ViewGroup historyWrap;
    @ViewInject(R.id.recommend_wrap)
    private ScrollView recommendWrap;
    @ViewInject(R.id.top_wrap)
    private ViewGroup topWrap;
    private SearchContactListFragment listFragment;
    private FragmentAdapter pagerAdapter;

    @ViewInject(R.id.search_viewpager)
    private ViewPager viewPager;
    private List<BaseListFragment> fragments = new ArrayList<>();

    public String SearchTxt;

    /**
     * Intent extra key for the starting tab index; onCreate falls back to 0 when it is absent.
     */
    public static final String TYPE_FLAG = "type_flag";

    private Context context;
    /**
     * Tab that every search path targets; only selectTab changes it.
     */
    private int currentTab = 0;

    /**
     * Rows behind the history grid; loadHistory rebuilds it in place, and the tag click listener
     * indexes the same list the adapter shows.
     */
    private List<SearchHistory> histories = new ArrayList<>();

    /**
     * initViewPager must run before the others because it creates listFragment and sets
     * currentTab. The tab strip is hidden, so tabs change only by paging.
     */
    private void initContent() {
        tabWrap.setVisibility(View.GONE);
        initViewPager();
        iniSearch();
        initHotTags();
    }

    /**
     * Searches with the new index before selectTab runs, so the highlight code still sees the old
     * currentTab as the previous tab. If searchInTab throws, the exception is swallowed and
     * currentTab keeps its old value.
     */
    public void changeTab(int index) {
        try {
            if (currentTab != index) {
                searchInTab(index, searchText.getText().toString().trim());
                selectTab(index);
            }
        } catch (Exception ex) {
        }
    }

    public void iniSearch() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = searchText.getText().toString();

                // Uses the untrimmed text, so whitespace alone still shows the clear button.
                clearButton.setVisibility(text.equals("") ? View.INVISIBLE : View.VISIBLE);

                // Blank input searches immediately with an empty keyword, skipping the delay. If
                // lastKeyword is already empty the method then returns; otherwise the task it
                // schedules does nothing because run rechecks for blank text.
                if (text.trim().equals("")) {
                    searchInTab(currentTab, "");
                }
                // For example, adding a trailing space to "cohiba" trims back to the last keyword,
                // so no new task is scheduled.
                if (text.trim().equals(lastKeyword)) {
                    return;
                }
                NetworkUtils.log("onTextChanged");

                // cancel last search task
                lastKeyword = text.trim();
                // Cancelling the previous task and timer before making new ones means only the
                // latest keystroke can fire; each keystroke within the second restarts the wait.
                cancelSearch();

                // run executes on the Timer's own thread, so the search that touches views is
                // posted to the UI thread.
                searchTask = new TimerTask() {
                    @Override
                    public void run() {
                        final TimerTask task = this;
                        if (!text.trim().equals("")) {

                            try {
                                if (!((BaseActivity) context).isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Identity check: if a later keystroke replaced
                                            // searchTask before this runnable reached the UI
                                            // thread, this older search is dropped.
                                            if (searchTask != task) {
                                                return;
                                            }
                                            // Clears both fields and ends the timer thread before
                                            // searching, so a later cancelSearch has nothing left
                                            // to stop.
                                            cancelSearch();
                                            searchInTab(currentTab, text.trim());
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                };

                // A new Timer each time, because a cancelled Timer cannot schedule again.
                searchTimer = new Timer();
                searchTimer.schedule(searchTask, 1000);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchText.addTextChangedListener(textWatcher);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives as a down and an up event; the non-down event is
                // consumed so the search is submitted only once.
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return true;
                }
                // Any other action or key returns false, leaving default handling in place.
                if ((actionId != EditorInfo.IME_ACTION_SEARCH)
                        && ((event == null) || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                } catch (Exception ex) {
                }

                // Skips the one-second delay; searchInTab cancels the task still pending from
                // typing.
                submitSearch();

                return true;
            }
        });
    }

    @OnClick(R.id.search_dismiss)
    public void onClear(View v) {
        // Setting empty text goes through the watcher, which hides the clear button and runs an
        // empty search.
        this.searchText.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);


        // Null when the extra is missing.
        SearchTxt = getIntent().getStringExtra(EXTRA_SEARCH_STRING);

        currentTab = getIntent().getIntExtra(TYPE_FLAG, 0);

        // context is this activity, which the later casts to BaseActivity, Activity and
        // FragmentActivity rely on.
        context = this;
        initContent();

        try {

            // Waits 300 ms before asking for the keyboard and skips it if the activity is
            // finishing by then.
            searchText.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!((BaseActivity) context).isFinishing()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchText, 1);
                    }
                }
            }, 300);
        } catch (Exception ex) {
            NetworkUtils.log(ex.getMessage());
        }
    }

    /**
     * 清除历史记录
     *
     * @param v
     */
    @OnClick(R.id.history_dismiss)
    public void onDelete(View v) {
        DbUtils db;

        try {
            // Removes every saved keyword, then reloads the collapsed view, which hides
            // historyWrap because no rows remain.
            db = DbUtils.create(this.context);
            db.deleteAll(SearchHistory.class);
            loadHistory(false);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Stops the timer thread and any pending delayed search.
            cancelSearch();
        } catch (Exception ex) {
        }
    }

    @OnClick(R.id.home_back_btn)
    public void onFinish(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        } catch (Exception ex) {
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only hides the keyboard; the super call still does the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            } catch (Exception ex) {
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initFragments() {


        // The initial keyword SearchTxt and the concrete class are passed in, and the result is
        // cast back to SearchContactListFragment.
        this.listFragment = (SearchContactListFragment) SearchBaseListFragment.createWithUrl(SearchTxt, SearchContactListFragment.class);
        // A non-empty keyword from the fragment is copied into the box, which goes through the
        // text watcher, and the cursor moves to the end. An empty one shows the recommendation
        // panel and the collapsed history.
        this.listFragment.setOnSearchListener(new SearchBaseListFragment.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {

                if (!StringUtils.isEmpty(keyword)) {
                    searchText.setText(keyword);
                    searchText.setSelection(searchText.getText().toString().length());
                } else {
                    recommendWrap.setVisibility(View.VISIBLE);
                    loadHistory(false);
                }
            }
        });
        // Clearing first keeps the pager at one fragment if this runs again.
        fragments.clear();
        fragments.add(this.listFragment);
    }

    /**
     * The hot-search callback replaces this list, and the click listener reads the field, so
     * clicks index the newest result.
     */
    private List<ButtonTag> hotTags = new ArrayList<>();

    private void initHotTags() {
        topWrap.setVisibility(View.GONE);
        final RecyclerView rankList = (RecyclerView) findViewById(R.id.rank_list);

        hotTags.clear();
        // An empty result leaves the grid without an adapter. Any exception, such as a null result
        // failing at size(), is swallowed.
        CigarApi2.loadHotSearch((Activity) this.context, new CigarApi2.HotSearchCallback() {
            @Override
            public void onHotSearchResult(ArrayList<ButtonTag> ret) {

                try {
                    hotTags = ret;
                    if (hotTags.size() > 0) {
                        rankList.setHasFixedSize(true);
                        rankList.setNestedScrollingEnabled(false);
                        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                        rankList.setLayoutManager(layoutManager);

                        HotSearchAdapter adapter = new HotSearchAdapter(context, hotTags);
                        adapter.setOnItemClickListener(new HotSearchAdapter.HotSearchItemClickListener() {
                            @Override
                            public void onItemClick(View view, int posiont) {
                                ButtonTag tag = hotTags.get(posiont);
                                // Searches the tag's name directly without putting it in the text
                                // box.
                                SearchContactActivity.this.searchInTab(SearchContactActivity.this.currentTab, tag.getName());
                            }
                        });
                        rankList.setAdapter(adapter);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    private void initViewPager() {
        initFragments();
        // initFragments must fill the fragment list before the adapter wraps it.
        pagerAdapter = new FragmentAdapter(
                ((FragmentActivity) context).getSupportFragmentManager(),
                (List) this.fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index travels boxed in obj through tabHandler, so changeTab runs from
                // the message queue after this listener returns.
                Message msg = new Message();
                msg.obj = position;
                msg.what = ON_CURRENT_CHANGE;
                tabHandler.sendMessage(msg);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps to the intent's tab without animation. selectTab with index equal to currentTab
        // only sets the highlight.
        viewPager.setCurrentItem(this.currentTab, false);
        this.selectTab(this.currentTab);

        // top bar click
        for (int i = 0; i < tabWrap.getChildCount(); i++) {

            // Each child of tabWrap maps to the page at its position; a tap only moves the pager,
            // and the page listener does the rest.
            final int tabIndex = i;
            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tabIndex != currentTab) {
                        viewPager.setCurrentItem(tabIndex);
                    }
                }
            });
        }
    }


    private void submitSearch() {
        String q = searchText.getText().toString().trim();

        // Blank input shows a tip dialog instead of searching.
        if (q.equals("")) {

            TipDialog tip = new TipDialog((Activity) this.context);
            tip.showMessage(R.drawable.ic_alert_white, "请输入关键词", true);
            return;
        }
        searchInTab(currentTab, q);
    }

    /**
     * Reads the whole table each call and compares names ignoring case, so "Cohiba" is not saved
     * if "cohiba" exists. Blank keywords are never stored.
     */
    private void saveHistory(String keyword) {
        boolean exists = false;
        DbUtils db;

        List<SearchHistory> dbList = null;
        try {
            db = DbUtils.create(context);
            // Newest first, because the second orderBy argument asks for descending order.
            dbList = db
                    .findAll(Selector.from(SearchHistory.class).orderBy(
                            "date", true));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (dbList != null) {
            for (SearchHistory searchHistory : dbList) {
                if (searchHistory.getName() != null
                        && searchHistory.getName().equalsIgnoreCase(keyword)) {
                    exists = true;
                    break;
                }
            }
        }

        if (!exists && !StringUtils.isEmpty(keyword.trim())) {
            SearchHistory searchHistory = new SearchHistory();
            // Epoch milliseconds, the column both history queries sort by.
            searchHistory.setDate(new Date().getTime());
            searchHistory.setIsHot(false);
            searchHistory.setIsRecommend(false);
            searchHistory.setName(keyword);

            try {
                db = DbUtils.create(this.context);
                db.save(searchHistory);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void searchInTab(int tab, String keyword) {
        // Cancelling here stops a debounced task from firing after an explicit search.
        cancelSearch();

        recommendWrap.setVisibility(View.GONE);
        try {
            if (keyword != null || StringUtils.isEmpty(keyword)) {
                searchText.setSelection(searchText.getText().toString().length());
            }
        } catch (Exception e) {
        }
        // History is saved before the tab switch, so tabs without a fragment still record the
        // keyword.
        saveHistory(keyword);

        // Only tab 0 has a fragment; tab 1 and the default case load nothing.
        switch (tab) {
            case 0:
                if (listFragment != null) {
                    listFragment.setKeyword(keyword);
                }
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    private void selectTab(int index) {
        try {
            // currentTab is updated only if DisplayUtils.selectTab returns normally.
            DisplayUtils.selectTab(this.context, tabWrap, index, currentTab);
            currentTab = index;
        } catch (Exception ex) {
            NetworkUtils.log(ex.getMessage());
        }
    }


    private void loadHistory(boolean isAll) {
        List<SearchHistory> dbList = null;
        final RecyclerView historyList = (RecyclerView) findViewById(R.id.history_list);

        histories.clear();
        DbUtils db;
        try {
            db = DbUtils.create(this.context);
            dbList = db.findAll(Selector.from(SearchHistory.class).orderBy("date", true));
            if (dbList != null) {

                // Collapsed view keeps at most six newest rows. For example, 9 rows give count 6
                // and show the toggle; 4 rows give count 4 and hide it.
                int count = isAll ? dbList.size() : dbList.size() >= 6 ? 6 : dbList.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        histories.add(dbList.get(i));
                    }
                }
            }

            historyWrap.setVisibility(histories.size() > 0 ? View.VISIBLE : View.GONE);
            CheckBox toggle = (CheckBox) findViewById(R.id.history_toggle);
            if (dbList != null && dbList.size() > 6) {
                toggle.setVisibility(View.VISIBLE);
            } else {
                toggle.setVisibility(View.GONE);
            }

            if (isAll) {
                // When the user toggled, the state already equals isAll, so setChecked fires no
                // change and loadHistory does not recurse.
                toggle.setChecked(true);
            } else {
                toggle.setChecked(false);
            }
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    loadHistory(isChecked);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            if (histories.size() > 0) {
                historyList.setHasFixedSize(true);
                historyList.setNestedScrollingEnabled(false);
                GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                historyList.setLayoutManager(layoutManager);

                ButtonTagAdapter adapter = new ButtonTagAdapter(this.context, (List) histories);
                adapter.setOnItemClickListener(new ButtonTagAdapter.OnTagClickListener() {
                    @Override
                    public void onTagClick(View view, int posiont) {
                        ButtonTag tag = histories.get(posiont);
                        SearchContactActivity.this.searchInTab(SearchContactActivity.this.currentTab, tag.getName());
                    }
                });
                historyList.setAdapter(adapter);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Made by the no-argument constructor during field setup on the main thread, so messages run
     * on the main looper. After the switch, notifyDataSetChanged refreshes the pager.
     */
    Handler tabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_CURRENT_CHANGE:
                    changeTab((int) msg.obj);
                    pagerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    public static final int ON_CURRENT_CHANGE = 11;


    TimerTask searchTask;
    Timer searchTimer;
    String lastKeyword;

    /**
     * Nulling both fields makes repeated calls do nothing. It is called from the watcher,
     * searchInTab and onDestroy.
     */
    void cancelSearch() {
        try {
            if (searchTask != null) {
                searchTask.cancel();
                searchTask = null;
            }

            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
        } catch (Exception ex) {
        }
    }
}
