/*
 * Hosts a keyword search list in this screen and returns the cigar the user taps to the caller as
 * a result. Typing is debounced: each change cancels any pending timer and schedules a
 * SearchTimerTask one second later, which hops back to the UI thread and runs doSearch only if it
 * is still the latest task. The keyboard search action or Enter searches at once through
 * performSearch. doSearch passes the keyword to the list fragment and installs a click listener on
 * its adapter that returns the chosen Cigar under EXTRA_CIGAR. searchTask and searchTimer are
 * shared state, cleared only through cancelSearchTask.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welvivik.cigar.adapter.CigarAdapter2;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchSelectCigarActivity extends BaseActivity {

    /**
     * Intent extra keys: the first carries the initial search text read in onCreate, the second
     * carries the selected Cigar back in the result Intent.
     */
    public static final String EXTRA_SEARCH_STRING  = "extraSearchString";
    public static final String EXTRA_CIGAR          = "EXTRA_CIGAR";

    public interface CigarSelectListener {
        public void onCigarSelected(Cigar cigar);
    }

    public static final int REQUEST_SELECT = 9264;
    
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    
    @ViewInject(R.id.search_txt)
    EditText searchEdit;

    @ViewInject(R.id.search_clear)
    ViewGroup clearButton;

    private SearchCigarListFragment listFragment;

    /**
     * Timer and task of the pending debounced search; both are null when nothing is pending, and
     * only cancelSearchTask clears them.
     */
    Timer searchTimer;
    TimerTask searchTask;

    /**
     * Trimmed text of the last edit that scheduled a search; an edit that trims to the same value
     * is ignored, so adding a trailing space does not restart the timer.
     */
    String lastSearchText;

    /**
     * Initial search text from the launching Intent, handed to the list fragment when it is
     * created.
     */
    public String SearchTxt;

    @OnClick(R.id.search_clear)
    public void onClear(View view) {
        // Clearing fires the text watcher: the clear button hides and doSearch runs with an empty
        // keyword.
        searchEdit.setText("");
    }

    /**
     * Points at this activity; it must be set before initContent, because initFragment casts it to
     * reach the fragment manager.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_select_cigar);
        ViewUtils.inject(this);
        
        tabWrap.setVisibility(View.GONE);

        SearchTxt = getIntent().getStringExtra(EXTRA_SEARCH_STRING);
        context = this;
        initContent();

        try {
            // The soft keyboard is requested after a 300 ms delay rather than at once, and skipped
            // if the activity has begun finishing in the meantime.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((BaseActivity) context).isFinishing()) {
                        ((InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(searchEdit,
                                        InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 300l);
        } catch (Exception ex) {
            NetworkUtils.log(ex.getMessage());
        }
    }
    
    private void initContent() {
        // The fragment is created before the watcher is attached, so doSearch calls from typing
        // find listFragment set unless its creation threw.
        initFragment();

        iniSearch();

    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Reads the whole field rather than s; the clear button hides only for completely
            // empty text, so spaces alone keep it visible.
            String keyword = searchEdit.getText().toString();
            clearButton.setVisibility(keyword.equals("") ? View.INVISIBLE
                    : View.VISIBLE);
            // Whitespace-only text resets the list to an empty keyword at once, then still falls
            // through to the duplicate check below.
            if (keyword.trim().equals("")) {
                doSearch("");
            }

            // Example: typing "abc" and then "abc " trims to the same string, so no new timer
            // starts.
            if (keyword.trim().equals(lastSearchText)) {
                return;
            }

            NetworkUtils.log("onTextChanged");
            lastSearchText = keyword.trim();

            cancelSearchTask();

            // Each change replaces both task and timer; a new Timer is needed because
            // cancelSearchTask cancels the old one, and a cancelled java.util.Timer cannot
            // schedule again.
            searchTask = new SearchTimerTask(keyword);

            // Search only after typing has paused for a second
            searchTimer = new Timer();
            searchTimer.schedule(searchTask, 1000L);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Runs on the Timer's background thread after the delay and only posts work, leaving the
     * fragment update to the UI thread.
     */
    class SearchTimerTask extends TimerTask {

        final String text;

        SearchTimerTask(String text) {
            this.text = text;
        }

        class SearchUiRunnable implements Runnable {

            @Override
            public void run() {
                // Identity check against the current field: if a newer edit replaced searchTask,
                // or it was cancelled and cleared, this stale task does nothing.
                if (SearchSelectCigarActivity.this.searchTask != SearchTimerTask.this) {
                    return;
                }
                // Cancelling first releases this task's timer thread before the search runs.
                SearchSelectCigarActivity.this.cancelSearchTask();
                SearchSelectCigarActivity.this.doSearch(text);
            }
        }

        @Override
        public void run() {
            // Blank text posts nothing, since the watcher already reset the search for that case.
            if (!text.trim().equals("")) {
                try {
                    if (!((BaseActivity) SearchSelectCigarActivity.this.context)
                            .isFinishing()) {
                        SearchSelectCigarActivity.this.runOnUiThread(new SearchUiRunnable());
                    }
                } catch (Exception ex) {

                }

            }
        }
    }

    public void iniSearch() {
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Enter events other than ACTION_DOWN are consumed here, so one key press, which
                // sends a down and an up event, searches only once.
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return true;
                }
                // The IME search action or an Enter key down hides the keyboard and searches
                // immediately, bypassing the debounce timer.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    try {
                        ((InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        searchEdit.getWindowToken(), 0);
                    } catch (Exception ex) {
                    }

                    performSearch();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the Timer thread, so no search is posted to a finished
        // activity.
        try {
            cancelSearchTask();
        } catch (Exception ex) {

        }
    }

    @OnClick(R.id.btn_titlebar_left)
    public void onFinish(View view) {
        try {
            ((InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    searchEdit.getWindowToken(), 0);
        } catch (Exception ex) {
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only hides the keyboard here; the key is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(
                                searchEdit.getWindowToken(), 0);
            } catch (Exception ex) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    private void initFragment() {
        // Only one fragment is created, built from SearchTxt by createWithUrl;
        // commitAllowingStateLoss lets the commit go through without throwing even if the activity
        // state was already saved.
        if (listFragment == null) {
            try {
                FragmentManager fm = ((FragmentActivity) context)
                        .getSupportFragmentManager();
                listFragment = (SearchCigarListFragment) SearchBaseListFragment
                        .createWithUrl(SearchTxt, SearchCigarListFragment.class);
                fm.beginTransaction().replace(R.id.fragment_search_select_cigar_container, listFragment)
                        .commitAllowingStateLoss();
            } catch (Exception ex) {
                NetworkUtils.log(ex.getMessage());
            }
        }
    }
    
    /**
     * Explicit search path: blank input shows a tip dialog instead of searching.
     */
    private void performSearch() {
        String keyword = searchEdit.getText().toString().trim();
        if (keyword.equals("")) {
            TipDialog tipDialog = new TipDialog((Activity) context);
            tipDialog.showMessage(R.drawable.ic_alert_white, "请输入关键词", true);
            return;
        }
        doSearch(keyword);
    }
    
    /**
     * A pending debounced search is cancelled first so it cannot overwrite this keyword. The click
     * listener is set again on every search; tapping a cigar sets RESULT_OK with it, hides the
     * keyboard and finishes. If the adapter is null or not a CigarAdapter2, the exception is
     * swallowed and only the keyword is applied.
     */
    final void doSearch(String keyword) {
        cancelSearchTask();
        if (listFragment != null) {
            listFragment.setKeyword(keyword);
            try {
                CigarAdapter2 adapter = (CigarAdapter2) listFragment
                        .getAdapter();
                adapter.setClickListener(new CigarAdapter2.OnCigarClickListener() {
                    @Override
                    public void onCigarClick(Cigar cigar) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_CIGAR, cigar);
                        setResult(BaseActivity.RESULT_OK, data);

                        ((InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        searchEdit.getWindowToken(), 0);

                        finish();
                    }
                });
            } catch (Exception ex) {

            }

        }
    }
    
    /**
     * Can be called repeatedly: each field is cancelled and nulled only when set.
     */
    void cancelSearchTask() {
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
