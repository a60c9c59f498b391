package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.AppTestBase;
import com.welvivik.cigar.ui.VerifyMobileActivity;
import com.yzl.ciger.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the wallet tests share: reading the screen, the app's dialogs, the six-digit password grid, the phone check. */
abstract class WalletTestBase extends AppTestBase {

    /** The texts of the shown TextViews under the view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof EditText)) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The shown TextView with the text (it or its clickable ancestor is what a tap hits). */
    protected static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the tip (TipDialog) shown last. */
    protected static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || d.findViewById(R.id.tipdialog_txt) == null ? null
                : ((TextView) d.findViewById(R.id.tipdialog_txt)).getText().toString();
    }

    /** Taps the button with the text in the dialog shown last (AlertDialog). */
    protected static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", d != null && d.isShowing());
        View b = viewWithText(d.getWindow().getDecorView(), text);
        assertTrue("the dialog has " + text, b != null);
        b.performClick();
    }

    /** Types the digits into the password grid (R.id.password) as the keyboard would. */
    protected static void typePassword(Activity a, String digits) {
        ViewGroup grid = a.findViewById(R.id.password);
        EditText input = null;
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i) instanceof EditText) input = (EditText) grid.getChildAt(i);
        input.setText(digits);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The phone check the caller opened for a result: types the phone, asks for the code, types what the SMS brought, goes on; hands the result back. */
    protected VerifyMobileActivity verifyPhone(Activity caller, String phone) {
        Intent opened = shadowOf(caller).peekNextStartedActivityForResult().intent;
        VerifyMobileActivity verify = next(VerifyMobileActivity.class);
        type(verify, R.id.et_mobile, phone);
        verify.findViewById(R.id.get_indetify).performClick();
        run(1000);
        type(verify, R.id.et_identify, backend.lastSms(phone));
        verify.findViewById(R.id.next_step).performClick();
        run(1000);
        assertTrue("the phone check ends", verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        shadowOf(caller).receiveResult(opened, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        return verify;
    }

    /** Hands a finished activity's result back to the one that opened it. */
    protected static void returnResult(Activity caller, Intent opened, Activity finished) {
        shadowOf(caller).receiveResult(opened, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected JsonObject user(int id) {
        return backend.store.user(id);
    }
}
