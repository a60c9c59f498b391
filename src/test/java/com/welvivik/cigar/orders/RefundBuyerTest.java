/*
 * The buyer asks for a negotiated refund on a paid order, attaches a picture, and then follows the
 * refund's progress. picked() builds the result the image picker would return, and the test feeds
 * it back to the form's own picker request. Saving stores one refund row with the type, amount,
 * reason and an uploaded image path, moves the order from 5 to 3, and closes the form. The detail
 * screen's progress button then shows that the refund waits on the seller.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.AddRefundBuyerActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.RefundListActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/** The buyer asks for a refund with a picture and follows its progress. */
public class RefundBuyerTest extends OrdersTestBase {

    /** A picture as the image picker hands it back (request 9, "select_result_tagpic"). */
    static Intent picked() throws Exception {
        // A temporary .jpg file is written with a few bytes, enough to give the upload a real
        // file.
        File f = File.createTempFile("refund", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        out.close();
        TagPic pic = new TagPic();
        // Both the local path and the thumbnail path point at the same file.
        pic.setLocalDir(f.getPath());
        pic.setMinDir(f.getPath());
        ArrayList<TagPic> pics = new ArrayList<TagPic>();
        pics.add(pic);
        // The list goes under "select_result_tagpic", the extra the refund form reads from the
        // picker's result.
        return new Intent().putExtra("select_result_tagpic", pics);
    }

    @Test
    public void theBuyerAsksForARefundWithAPictureAndSeesItsProgress() throws Exception {
        login(BUYER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, PAID);
        click(detail, "退款");
        AddRefundBuyerActivity form = then(AddRefundBuyerActivity.class);
        // The most the buyer can ask back is the 250.0 paid.
        assertEquals("最多￥250.0", str(form, R.id.money_max));

        // Choosing the money-only negotiation is what stores action_type 1 below.
        click(form, R.id.negotiations_money);
        text(form, R.id.reason).setText("发错了规格");
        text(form, R.id.money).setText("120");
        ViewGroup pics = (ViewGroup) form.findViewById(R.id.pic_wrap);
        pics.getChildAt(pics.getChildCount() - 1).performClick(); // the "add a picture" cell opens the picker
        // The picker's own request intent is answered with RESULT_OK and the picture, as the
        // picker would do.
        shadowOf(form).receiveResult(started(), Activity.RESULT_OK, picked());
        // Two cells now: the picked picture plus the add cell.
        assertEquals(2, pics.getChildCount());
        click(form, R.id.save);
        // The extra run gives the upload and the save request time to finish.
        run(1500);

        List<JsonObject> refunds = backend.store.select("refunds", f -> Store.num(f, "order_id") == PAID);
        assertEquals(1, refunds.size());
        JsonObject refund = refunds.get(0);
        assertEquals(1, Store.num(refund, "action_type"));
        assertEquals(120.0, Store.dbl(refund, "refund_money"), 0.001);
        assertEquals("发错了规格", Store.str(refund, "action_note"));
        assertEquals(1, refund.getAsJsonArray("action_imgs").size());
        // The stored image path lies under /uploads/, so the file went through the backend's
        // upload.
        assertTrue(Store.str(refund.getAsJsonArray("action_imgs").get(0).getAsJsonObject(), "filepath").contains("/uploads/"));
        assertEquals(3, status(PAID));
        assertTrue(form.isFinishing());

        // The detail screen opened before the refund is still live, and now offers the progress
        // button.
        click(detail, "查看进度");
        RefundListActivity progress = then(RefundListActivity.class);
        assertEquals("等待卖家确认", str(progress, R.id.order_state));
        assertTrue(contains(progress.findViewById(R.id.list), "买家提出协商退款"));
        assertTrue(contains(progress.findViewById(R.id.list), "退款金额：￥120.0"));
        // While the refund waits on the seller, the buyer's main button lets him change his offer.
        assertEquals("修改协议", str(progress, R.id.confirm));
    }
}
