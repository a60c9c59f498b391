package com.welvivik.cigar.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.welvivik.cigar.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the main-tab tests share: MainActivity as the launcher opens it, the texts on screen, and a PNG of it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TabsTestBase extends AppTestBase {

    protected MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2500);
        return main;
    }

    /** The texts of the text views the user can see (shown, on the screen's area). */
    protected static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && onScreen(v)) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        View root = v.getRootView();
        return v.isShown() && at[0] < root.getWidth() && at[0] + v.getWidth() > 0 && at[1] < root.getHeight() && at[1] + v.getHeight() > 0;
    }

    protected static boolean shows(Activity a, String text) {
        for (String t : shownTexts(a.getWindow().getDecorView())) if (t.contains(text)) return true;
        return false;
    }

    /** The texts of every row of the fragment's list, scrolling it through (headers included). */
    protected static List<String> listTexts(MainActivityLists from, Class<? extends BaseListFragment> cls) {
        XListView list = from.list(cls);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            run(100);
            for (String t : shownTexts(list)) if (!out.contains(t)) out.add(t);
        }
        list.setSelection(0);
        run(100);
        return out;
    }

    /** Finds the list fragments the main screen hosts. */
    protected static final class MainActivityLists {
        final Activity main;

        MainActivityLists(Activity main) {
            this.main = main;
        }

        XListView list(Class<? extends BaseListFragment> cls) {
            for (Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.isVisible() && f.getUserVisibleHint()) return ((BaseListFragment) f).getListView();
            }
            for (Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.isAdded()) return ((BaseListFragment) f).getListView();
            }
            throw new AssertionError("no " + cls.getSimpleName());
        }
    }

    /** Clicks the shown view whose text is the given one. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + shownTexts(root));
        v.performClick();
    }

    /** Clicks the row (the nearest clickable view up from the text) that shows the text. */
    protected static void clickRow(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\"");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The view (of the fragment's own views) with the id. */
    protected static View inFragment(Activity main, Class<? extends Fragment> cls, int id) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no view in " + cls.getSimpleName());
    }

    /** Whether the dialog shown last shows the text. */
    protected static boolean dialogShows(String text) {
        return dialog() != null && find(dialog().getWindow().getDecorView(), text) != null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The dialog shown last, if it is still showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The simple class name of the activity the app started last (null if none). */
    protected String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
