/*
 * Search screen that hosts a pager of result fragments, filled by initCateFragment with just the
 * category fragment. Typed text is debounced with a Timer and then passed to search, which hides
 * the recommendation panel, saves the keyword to the SearchHistory table and hands it to the
 * category fragment through setKeyword; the keyboard search action runs it at once. The fragment's
 * OnSearchListener writes a non-empty keyword back into the box, or for an empty one shows the
 * recommendation panel with recent history. timerTask, timer and lastKeyword are shared by the
 * text watcher, search and cancelTasks; only the timer callback runs off the UI thread. Hot tags
 * are fetched once at startup.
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
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.CigarApi2;
import com.welvivik.cigar.ui.utils.DisplayUtils;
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

public class SearchCateActivity extends BaseActivity {

	public static final String TYPE_FLAG = "type_flag";
	@ViewInject(R.id.search_txt)
	private EditText searchEdit;

	@ViewInject(R.id.search_clear)
	private ViewGroup clearWrap;
	@ViewInject(R.id.tab_wrap)
	private ViewGroup tabWrap;
	@ViewInject(R.id.history_wrap)
	private ViewGroup historyWrap;
	@ViewInject(R.id.recommend_wrap)
	private ScrollView recommendWrap;
	@ViewInject(R.id.top_wrap)
	private ViewGroup topWrap;
	private FragmentAdapter fragmentAdapter;
	@ViewInject(R.id.search_viewpager)
	private ViewPager searchViewPager;
	private List<BaseListFragment> fragments = new ArrayList<>();

	/**
	 * Set from the TYPE_FLAG extra in onCreate and afterwards only by updateTabIndicator.
	 */
	private int currentTab = 0;
	public static final int ON_CURRENT_CHANGE = 11;

	TimerTask timerTask;
	Timer timer;
	String lastKeyword;
	/**
	 * Page selections are posted here so the tab change runs on the main thread after the pager
	 * callback returns; msg.obj holds the new page index as an Integer.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ON_CURRENT_CHANGE:
				changeTab((Integer) msg.obj);
				fragmentAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Initial keyword from the launching intent, or null when the extra is absent; it becomes the
	 * category fragment's argument and therefore its first search.
	 */
	public String SearchTxt;
	private Context context;
	private List<SearchHistory> historyList = new ArrayList<SearchHistory>();
	private List<ButtonTag> tagList = new ArrayList<ButtonTag>();

	private SearchTradeCateListFragment cateFragment;

	public static final String EXTRA_SEARCH_STRING = "extraSearchString";

	/**
	 * 初始化主内容
	 */
	private void initContent() {
		tabWrap.setVisibility(View.GONE);

		// initViewPager creates cateFragment, which the searches started from the watcher and the
		// hot tags hand keywords to.
		initViewPager();
		iniSearch();
		loadHotTags();
	}

	public void changeTab(int tab) {
		try {
			// Reselecting the current tab does nothing; otherwise the trimmed box text is searched
			// under the new tab before the indicator and currentTab move.
			if (currentTab != tab) {
				search(tab, searchEdit.getText().toString().trim());
				updateTabIndicator(tab);
			}
		} catch (Exception e) {
		}

	}

	public void iniSearch() {
		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box makes the clear button INVISIBLE, which keeps its layout space.
				final String text = searchEdit.getText().toString();
				clearWrap.setVisibility(text.equals("") ? View.INVISIBLE : View.VISIBLE);
				// Clearing the box searches at once with an empty keyword; the fragment's listener
				// then reopens the recommendation panel.
				if (text.trim().equals("")) {
					search(currentTab, "");
				}

				// Comparing trimmed text means adding only spaces does not restart the timer;
				// lastKeyword starts null, so the first edit always passes.
				if (text.trim().equals(lastKeyword)) {
					return;
				}
				AppUtils.log("onTextChanged");

				lastKeyword = text.trim();
				// Any pending task is dropped, so only the last edit within the delay fires.
				cancelTasks();
				// search one second after the last edit
				timerTask = new TimerTask() {
					@Override
					public void run() {
						// The task identifies itself so the posted Runnable can tell if a newer
						// edit replaced it; for example, typing "ab" then "abc" just as the first
						// delay ends leaves timerTask pointing at the "abc" task, and the "ab"
						// Runnable returns without searching.
						final TimerTask task = this;
						if (!text.trim().equals("")) {
							try {
								// The cast holds because context is this activity; nothing is
								// posted once it is finishing.
								if (!((BaseActivity) context).isFinishing()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (timerTask != task) {
												return;
											}
											cancelTasks();
											search(currentTab, text.trim());
										}
									});
								}
							} catch (Exception e) {
							}
						}
					}
				};
				timer = new Timer();
				timer.schedule(timerTask, 1000);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchEdit.addTextChangedListener(tw);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key sends both down and up events; the up event is consumed
				// here so only the down event submits.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					try {
						// Failure to hide the keyboard is ignored so the search still runs.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					} catch (Exception e) {
					}

					submitSearch();
					return true;
				}
				return false;
			}
		});
	}

	@OnClick(R.id.search_clear)
	public void onClear(View v) {
		// The empty text fires the watcher, which searches with an empty keyword immediately.
		searchEdit.setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		SearchTxt = getIntent().getStringExtra(EXTRA_SEARCH_STRING);

		currentTab = getIntent().getIntExtra(TYPE_FLAG, 0);
		context = this;
		initContent();
	}

	@OnClick(R.id.history_wrap)
	public void onDelete(View view) {
		try {
			// Every stored history row is deleted; the refresh then finds none and hides the
			// history area.
			DbUtils.create(context).deleteAll(SearchHistory.class);
			refreshHistory(false);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops a pending debounce so no callback posts into the destroyed activity.
			cancelTasks();
		} catch (Exception e) {
		}
	}

	@OnClick(R.id.finish)
	public void onFinish(View v) {
		this.finish();
	}

	private void initCateFragment() {
		cateFragment = (SearchTradeCateListFragment) SearchBaseListFragment.createWithUrl(SearchTxt, SearchTradeCateListFragment.class);
		cateFragment.setOnSearchListener(new SearchBaseListFragment.OnSearchListener() {

			@Override
			public void onSearch(String keyword) {
				// A non-empty keyword is echoed into the box with the caret moved to the end;
				// setText also fires the watcher, which compares against lastKeyword.
				if (!StringUtils.isEmpty(keyword)) {
					searchEdit.setText(keyword);
					searchEdit.setSelection(searchEdit.getText().toString().length());
				} else {
					// An empty keyword shows the recommendation panel and at most six recent
					// history entries.
					recommendWrap.setVisibility(View.VISIBLE);
					refreshHistory(false);
				}
			}
		});
		fragments.clear();
		fragments.add(cateFragment);
	}

	private void loadHotTags() {
		final RecyclerView rankList = (RecyclerView) findViewById(R.id.rank_list);
		tagList.clear();
		CigarApi2.loadHotSearch((Activity) context, new CigarApi2.HotSearchCallback() {
			@Override
			public void onHotSearchResult(ArrayList<ButtonTag> tagList) {
				try {
					// The field is replaced by the callback's list, so the clear above affects
					// only the previous list; a tap searches the tapped tag under the current tab.
					SearchCateActivity.this.tagList = tagList;
					if (SearchCateActivity.this.tagList.size() > 0) {

						rankList.setHasFixedSize(true);
						rankList.setNestedScrollingEnabled(false);
						GridLayoutManager manager = new GridLayoutManager(SearchCateActivity.this.context, 2);

						rankList.setLayoutManager(manager);
						HotSearchAdapter adapter = new HotSearchAdapter(SearchCateActivity.this.context, SearchCateActivity.this.tagList);
						adapter.setOnItemClickListener(new HotSearchAdapter.HotSearchItemClickListener() {

							@Override
							public void onItemClick(View view, int i) {
								ButtonTag tag = SearchCateActivity.this.tagList.get(i);
								search(currentTab, tag.getName());
							}
						});
						rankList.setAdapter(adapter);
					}
					// The hot area is hidden when the server returns no tags.
					SearchCateActivity.this.topWrap.setVisibility(SearchCateActivity.this.tagList.size() > 0 ? View.VISIBLE : View.GONE);
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		initCateFragment();
		fragmentAdapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
		searchViewPager.setAdapter(fragmentAdapter);
		searchViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				Message msg = new Message();
				msg.obj = position;
				msg.what = ON_CURRENT_CHANGE;
				handler.sendMessage(msg);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The starting page comes from the intent and is shown without animation;
		// updateTabIndicator also records it in currentTab.
		searchViewPager.setCurrentItem(currentTab, false);
		updateTabIndicator(currentTab);
		for (int i = 0; i < tabWrap.getChildCount(); i++) {
			final int index = i;
			View tabView = tabWrap.getChildAt(i);
			// A tab click only moves the pager; onPageSelected then goes through the handler to
			// changeTab.
			tabView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (index != currentTab) {
						searchViewPager.setCurrentItem(index);
					}
				}
			});
		}
	}

	/**
	 * 搜索事件
	 */
	private void submitSearch() {
		String key = searchEdit.getText().toString().trim();
		// An empty trimmed keyword shows a tip dialog instead of searching.
		if (key.equals("")) {
			TipDialog tipDialog = new TipDialog((Activity) context);
			tipDialog.showMessage(R.drawable.ic_alert_white, "请输入关键词", true);
		} else {
			search(currentTab, key);
		}
	}

	private void saveSearchHistory(String keyword) {
		boolean isContain = false;
		List<SearchHistory> list = null;
		try {
			// orderBy's second argument true requests descending order, so the newest entries come
			// first.
			list = DbUtils.create(context).findAll(Selector.from(SearchHistory.class).orderBy("date", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list != null) {
			for (SearchHistory sh : list) {
				// Matching ignores case, so "Cohiba" is not saved when "cohiba" exists, and the
				// existing entry keeps its old date.
				if (sh.getName() != null && sh.getName().equalsIgnoreCase(keyword)) {
					isContain = true;
					break;
				}
			}
		}

		// If the read failed, list is null and the keyword is saved without a duplicate check;
		// blank keywords are never saved.
		if (!isContain) {
			if (!StringUtils.isEmpty(keyword.trim())) {
				SearchHistory sh = new SearchHistory();
				sh.setDate(new Date().getTime());
				sh.setIsHot(false);
				sh.setIsRecommend(false);
				sh.setName(keyword);

				try {
					DbUtils.create(context).save(sh);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 搜索方法
	 * 
	 * @param typeConf
	 *            搜索类型
	 * @param keyWords
	 *            搜索关键字
	 */
	private void search(int typeConf, String keyWords) {
		// Drops any pending debounce so a direct search is not followed by a second timer-driven
		// one.
		cancelTasks();
		recommendWrap.setVisibility(View.GONE);
		try {
			if (keyWords != null || StringUtils.isEmpty(keyWords)) {
				searchEdit.setSelection(searchEdit.getText().toString().length());
			}
		} catch (Exception e) {
		}
		// History is written before the keyword reaches the fragment; only tab 0 is routed, so
		// other indices just record history.
		saveSearchHistory(keyWords);
		switch (typeConf) {
		case 0:
			if (cateFragment != null) {
				cateFragment.setKeyword(keyWords);
			}
			break;
		}
	}

	/**
	 * 切换tab
	 * 
	 * @param index
	 *            新点击的tab位置
	 */
	private void updateTabIndicator(final int index) {
		try {
			// selectTab gets both the new and old index; currentTab is updated only if it
			// succeeds.
			DisplayUtils.selectTab(context, tabWrap, index, currentTab);
			currentTab = index;
		} catch (Exception e) {
			AppUtils.log(e.getMessage());
		}
	}

	private void refreshHistory(boolean isAll) {
		final RecyclerView rv = (RecyclerView) findViewById(R.id.history_list);

		historyList.clear();
		try {
			List<SearchHistory> list = DbUtils.create(context).findAll(Selector.from(SearchHistory.class).orderBy("date", true));
			if (list != null) {
				int forSize = list.size();

				if (!isAll) {
					// The collapsed view shows at most six: with nine stored rows forSize is 6 and
					// the toggle appears, while with exactly six all fit and the toggle stays
					// hidden.
					forSize = list.size() >= 6 ? 6 : list.size();
				}

				for (int i = 0; i < forSize; i++) {
					historyList.add(list.get(i));
				}
			}
			historyWrap.setVisibility(historyList.size() > 0 ? View.VISIBLE : View.GONE);

			CheckBox checkbox = (CheckBox) findViewById(R.id.history_toggle);

			if (list == null || list.size() <= 6) {
				checkbox.setVisibility(View.GONE);
			}
			else {
				checkbox.setVisibility(View.VISIBLE);
			}

			if (isAll) {
				checkbox.setChecked(true);
			}
			else {
				checkbox.setChecked(false);
			}
			// setChecked runs before this listener is attached; checking the toggle redraws with
			// every row, unchecking goes back to six.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					refreshHistory(isChecked);
				}
			});
		} catch (DbException e) {
			e.printStackTrace();
		}

		try {
			// The grid is rebuilt only when entries exist; with none the history area is simply
			// hidden.
			if (historyList.size() > 0) {

				rv.setHasFixedSize(true);
				rv.setNestedScrollingEnabled(false);
				GridLayoutManager manager = new GridLayoutManager(context, 2);
				rv.setLayoutManager(manager);
				ButtonTagAdapter adapter = new ButtonTagAdapter(context, (List) historyList);
				adapter.setOnItemClickListener(new ButtonTagAdapter.OnTagClickListener() {
					@Override
					public void onTagClick(View view, int position) {
						ButtonTag tag = historyList.get(position);
						search(currentTab, tag.getName());
					}
				});
				rv.setAdapter(adapter);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both fields are nulled so a second call does nothing; Timer.cancel also discards any
	 * scheduled task and ends the timer's thread.
	 */
	void cancelTasks() {
		try {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
		}
	}

}
