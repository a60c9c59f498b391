/*
 * Refund holds one refund or message action on an order, with its type, status, amounts, times,
 * images and the acting user. getRefundgFromJSONObject maps the fields with Gson and then rebuilds
 * action_imgs through getActionImgFromJSONObject. Order's factory calls it for each entry of its
 * refund list. action_type is read against the TYPE_* constants and action_status against the
 * STATUS_* constants.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Refund implements Serializable {
    private static final long serialVersionUID = -1604205566616777368L;
    public static final String REFUND = "refund";
    public static final String IMG_FILEPATH = "filepath";
    /**
     * The status values are not contiguous (-1, 0, 1, 9, 90, 91, 99), so they are read as codes
     * and not compared as a range.
     */
    public static final int STATUS_PROCESSING = 0;//处理中
    public static final int STATUS_SUCCESS = 1;//同意
    public static final int STATUS_AGENCY = 9;//协议中
    public static final int STATUS_DISABLE = -1;//拒绝
    public static final int STATUS_TIMEOUT = 90;//超时（关闭）
    public static final int STATUS_CONFIRM = 91;//确认收货
    public static final int STATUS_CLOSE_BY_AGENCY = 99;//协议关闭

    //    0留言 1退款 2退货退款
    public static final int TYPE_MESSAGE = 0;//留言
    public static final int TYPE_MONEY = 1;//退款
    public static final int TYPE_PRODUCT = 2;//退货退款

    public static final String ID = "id";
    public static final String ACTIONIMGS = "action_imgs";

    private int id; //退款单id
    private int order_id;//订单id
    private int seller_uid; //卖家
    private int action_uid; //发起退款用户
    private int action_type; //退款类型 0留言 1退款 2退货退款
    private String action_note; //退款描述
    private int action_status; //退款状态
    private long start_time;
    private long end_time;
    private String osp_status; //商家和平台确认说明
    private float refund_money; //退款金额
    private float order_amount; //原订单金额
    /**
     * Rebuilt by the factory only when action_imgs is a JSON array. Otherwise it keeps what Gson
     * set and can be null.
     */
    private ArrayList<TagPic> action_imgs;
    /**
     * The factory does not re-parse this field, so it holds whatever Gson built from the JSON.
     */
    private Relation action_user;

    /**
     * org.json's optString returns an empty string, not null, for a missing key. So any non-null
     * object yields a TagPic, whose url is empty when filepath is absent. Only a null argument
     * returns null.
     */
    public static final TagPic getActionImgFromJSONObject(final JSONObject jsonObject) {
        TagPic pic = null;
        if (jsonObject != null) {
            if (jsonObject.optString(IMG_FILEPATH) != null) {
                pic = new TagPic();
                pic.setUrl(jsonObject.optString(IMG_FILEPATH));

            }
        }
        return pic;
    }


    /**
     * Each object in action_imgs becomes one TagPic, and non-object elements are skipped. For
     * [{"filepath":"x"}, 5] the list holds one picture with url "x". Whenever the array exists,
     * the list Gson made is replaced, even when the array is empty.
     */
    public static final Refund getRefundgFromJSONObject(final Gson gson, final JSONObject jsonObject) {
        Refund refund = gson.fromJson(jsonObject.toString(), Refund.class);
        JSONArray imgs = jsonObject.optJSONArray(ACTIONIMGS);
        if (refund != null && imgs != null) {
            ArrayList<TagPic> actionImgs = new ArrayList<>();
            for (int i = 0; i < imgs.length(); i++) {
                JSONObject obj = imgs.optJSONObject(i);
                if (obj != null) {
                    TagPic topic = getActionImgFromJSONObject(obj);
                    if (topic != null) {
                        actionImgs.add(topic);
                    }
                }
            }
            // Set after the loop, so the refund never holds a half-built list.
            refund.setAction_imgs(actionImgs);
        }
        return refund;
    }

    public ArrayList<TagPic> getAction_imgs() {
        return action_imgs;
    }

    public String getAction_note() {
        return action_note;
    }

    public int getAction_status() {
        return action_status;
    }

    public int getAction_type() {
        return action_type;
    }

    public int getAction_uid() {
        return action_uid;
    }

    public Relation getAction_user() {
        return action_user;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getId() {
        return id;
    }

    public float getOrder_amount() {
        return order_amount;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getOsp_status() {
        return osp_status;
    }

    public float getRefund_money() {
        return refund_money;
    }

    public int getSeller_uid() {
        return seller_uid;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setAction_imgs(ArrayList<TagPic> action_imgs) {
        this.action_imgs = action_imgs;
    }

    public void setAction_note(String action_note) {
        this.action_note = action_note;
    }

    public void setAction_status(int action_status) {
        this.action_status = action_status;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public void setAction_uid(int action_uid) {
        this.action_uid = action_uid;
    }

    public void setAction_user(Relation action_user) {
        this.action_user = action_user;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_amount(float order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setOsp_status(String osp_status) {
        this.osp_status = osp_status;
    }

    public void setRefund_money(float refund_money) {
        this.refund_money = refund_money;
    }

    public void setSeller_uid(int seller_uid) {
        this.seller_uid = seller_uid;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

}
