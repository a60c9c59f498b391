/*
 * OrderAction holds one logged change to an order, with the acting user, a note, the order,
 * shipping and pay status ints, and a log time. Its factory is a single Gson mapping with no
 * nested parsing.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderAction implements Serializable {
    private static final long serialVersionUID = 7161561541703766192L;

    public static final String ORDERACTION = "orderAction";

    private int action_uid;
    private String action_note;
    private int order_status;
    private int shipping_status;
    private int pay_status;
    private long log_time;

    /**
     * Every field is set by Gson alone. A missing key leaves its int or long field at 0 and its
     * String field null, and a value of the wrong type makes Gson throw.
     */
    public static final OrderAction getOrderActionFromJSONObject(
            final Gson gson, final JSONObject jsonObject) {
        OrderAction orderAction = gson.fromJson(jsonObject.toString(), OrderAction.class);
        return orderAction;
    }

    public String getAction_note() {
        return action_note;
    }

    public int getAction_uid() {
        return action_uid;
    }

    public long getLog_time() {
        return log_time;
    }

    public int getOrder_status() {
        return order_status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public int getShipping_status() {
        return shipping_status;
    }

    public void setAction_note(String action_note) {
        this.action_note = action_note;
    }

    public void setAction_uid(int action_uid) {
        this.action_uid = action_uid;
    }

    public void setLog_time(long log_time) {
        this.log_time = log_time;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public void setShipping_status(int shipping_status) {
        this.shipping_status = shipping_status;
    }
}
