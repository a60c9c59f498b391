/*
 * Checks that TipDialog.showMessage opens a dialog with the given text and that the dialog closes
 * by itself after about two seconds of main-looper time.
 */
package com.welvivik.cigar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The tip that every screen shows for its errors and results: shown with its text, closed after two seconds. */
@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {

    @Test
    public void showsTheMessageAndClosesItselfAfterTwoSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TipDialog(activity).showMessage(R.drawable.ic_alert_white, "请输入标题", true);

        // The latest dialog Robolectric has seen is the tip just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请输入标题", ((TextView) dialog.findViewById(R.id.tipdialog_txt)).getText().toString());

        // The two steps bracket the close: still showing at 1900 ms and gone by 2100 ms, so a
        // delay outside that window fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }
}
