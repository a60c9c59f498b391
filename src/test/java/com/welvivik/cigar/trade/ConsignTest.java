/*
 * Follows a seller from the consignment notes down two paths: the chat with the auction service,
 * and the consignment form. The form gets a picked picture through a faked activity result, has
 * its text fields set directly and has its two times chosen in the date dialog, then saves. The
 * saved lot is read back from the content table. The checks are that it waits for audit, that it
 * ends two days after it starts and that its picture went through upload.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.google.gson.JsonObject;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.PublishAuctionActivity;
import com.welvivik.cigar.ui.PublishAuctionSuccessActivity;
import com.welvivik.cigar.ui.PublishAuctionVerifyActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Consign a lot: the notes with the auction service chat, then the form (pictures, particulars, times, prices). */
public class ConsignTest extends TradeTestBase {

    @Test
    public void askServiceThenConsignALot() throws Exception {
        login("雪茄客");
        PublishAuctionVerifyActivity notes = Robolectric.buildActivity(PublishAuctionVerifyActivity.class).setup().get();
        assertTrue(shows(root(notes), "征集拍品须知"));
        notes.findViewById(R.id.btn).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePageNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(999, chat.getIntExtra("toUserId", 0));

        notes = Robolectric.buildActivity(PublishAuctionVerifyActivity.class).setup().get();
        notes.findViewById(R.id.btn_publish).performClick();
        PublishAuctionActivity form = next(PublishAuctionActivity.class);
        ViewGroup pics = (ViewGroup) form.findViewById(R.id.pic_wrap);
        // The add cell is the last cell of the picture row, so its index depends on how many
        // pictures the row already holds.
        pics.getChildAt(pics.getChildCount() - 1).performClick(); // the "add a picture" cell
        Intent picker = shadowOf(app).getNextStartedActivity();
        // A tiny file with a .jpg name is written, so the form has a real path to upload.
        File jpg = File.createTempFile("lot", ".jpg");
        Files.write(jpg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        TagPic pic = new TagPic();
        pic.setLocalDir(jpg.getPath());
        pic.setMinDir(jpg.getPath());
        ArrayList<TagPic> picked = new ArrayList<TagPic>();
        picked.add(pic);
        // The picker's intent is answered as if the user chose this one picture. The extra's key
        // must match the key the form reads.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select_result_tagpic", picked));
        type(form, R.id.name, "2008年 高希霸 长矛 限量版");
        type(form, R.id.year, "2008");
        type(form, R.id.shape, "长矛");
        type(form, R.id.alcohol, "中等");
        type(form, R.id.text_start_price, "2000");
        type(form, R.id.text_add_price, "100");
        // A start one day from today and an end three days from today give the two-day span
        // checked below.
        pickDay(form, R.id.start_time, 1);
        pickDay(form, R.id.end_time, 3);
        shot(form, "trade-consign-form");
        form.findViewById(R.id.title_save).performClick();
        run(3000);
        next(PublishAuctionSuccessActivity.class);

        List<JsonObject> mine = backend.store.select("content", c -> c.get("contype").getAsInt() == 7 && c.get("uid").getAsInt() == 1
                && "2008年 高希霸 长矛 限量版".equals(c.get("title").getAsString()));
        assertEquals(1, mine.size());
        JsonObject lot = mine.get(0);
        assertEquals("wait", lot.get("audit").getAsString());
        // Days 1 and 3 differ by 2, so 2 x 86400 = 172800 seconds must lie between start and end.
        assertEquals(2 * 86400, lot.get("overtime").getAsLong() - lot.get("starttime").getAsLong());
        // The stored path contains /uploads/ instead of the temp path, so the lot keeps the
        // uploaded copy.
        assertTrue(lot.get("litpic").getAsString().contains("/uploads/"));
    }

    /**
     * Sets the field text directly, and no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the time picker of the row and confirms 00:00 of today plus days. */
    private static void pickDay(Activity a, int row, int days) {
        // Clicking the row opens the picker dialog, which is then taken as the latest dialog
        // shown.
        a.findViewById(row).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries over month and year ends, so the 31st plus 1 day becomes the 1st of
        // the next month.
        day.add(Calendar.DAY_OF_MONTH, days);
        WheelDatePicker date = (WheelDatePicker) d.findViewById(R.id.datetimepicker_date);
        date.setSelectedYear(day.get(Calendar.YEAR));
        // Calendar months start at 0, so adding 1 makes January 1 for the picker.
        date.setSelectedMonth(day.get(Calendar.MONTH) + 1);
        date.setSelectedDay(day.get(Calendar.DAY_OF_MONTH));
        // Only the date wheels are set before confirming.
        d.findViewById(R.id.datetimepicker_confirm).performClick();
    }
}
