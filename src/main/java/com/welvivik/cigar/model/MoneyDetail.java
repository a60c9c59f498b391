/*
 * Holds one balance change record, filled from JSON by Gson, plus two lookups that turn its
 * numeric change type and record status into display text.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class MoneyDetail implements Serializable	{
	private static final long	serialVersionUID	= -5174483697474474246L;
	/**
	 * Change type codes 11 to 16, matched by getDescByType against change_type.
	 */
	public static final int TYPE_RECHARGE = 11 ;
	public static final int TYPE_WITHDRAW = 12 ;
	public static final int TYPE_PAY = 13 ;
	public static final int TYPE_EARN = 14 ;
	public static final int TYPE_ADMIN_ADD = 15;
	public static final int TYPE_ADMIN_REDUCE = 16 ;
	
	/**
	 * Record status codes carried in log_status; getStatusByInt maps each one to display text.
	 */
	public static final int STATUS_SUCCESS = 1 ;
	public static final int STATUS_PROCESSING = 0 ;
	public static final int STATUS_FAILED = -1 ;
	
	private int change_type; // 资金变动类型
	private float money; // 改变后余额
	private float add_money; // 增加余额
	private float reduce_money; // 减少余额
	private String change_desc; // 资金变动描述
	private float subtotal_money; // 变动前余额
	private long change_time; // 变动时间
	private int log_status; // 记录状态
	private int order_id;

	public float getAdd_money() {
		return add_money;
	}
	
	public String getChange_desc() {
		return change_desc;
	}

	public long getChange_time() {
		return change_time;
	}

	public int getChange_type() {
		return change_type;
	}

	public int getLog_status(){
		return log_status;
	}
	
	public float getMoney() {
		return money;
	}

	public int getOrder_id() {
		return order_id;
	}

	public float getReduce_money() {
		return reduce_money;
	}

	public float getSubtotal_money() {
		return subtotal_money;
	}

	public void setAdd_money(float add_money) {
		this.add_money = add_money;
	}

	public void setChange_desc(String change_desc) {
		this.change_desc = change_desc;
	}

	public void setChange_time(long change_time) {
		this.change_time = change_time;
	}

	public void setChange_type(int change_type) {
		this.change_type = change_type;
	}
	public void setLog_status(int log_status){
		this.log_status = log_status ;
	}
	public void setMoney(float money) {
		this.money = money;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public void setReduce_money(float reduce_money) {
		this.reduce_money = reduce_money;
	}

	public void setSubtotal_money(float subtotal_money) {
		this.subtotal_money = subtotal_money;
	}

	/**
	 * Gson fills the fields by matching JSON keys to field names, so the server must send
	 * change_type, add_money and the rest verbatim. Parse errors propagate to the caller.
	 */
	public static final MoneyDetail getMoneyDetailFromJSONObject(Gson gson,JSONObject jsonObj){
		MoneyDetail detail = gson.fromJson(jsonObj.toString(), MoneyDetail.class);
		return detail ;
	}
	
	/**
	 * Returns the label for a change type, e.g. 12 gives the withdrawal label. Any code outside 11
	 * to 16 falls through the switch and yields an empty string, never null.
	 */
	public static final String getDescByType(int type){
		String desc = "" ;
		switch(type){
		case TYPE_EARN:
			desc = "商品收入";
			break ;
		case TYPE_PAY:
			desc = "购买商品";
			break;
		case TYPE_RECHARGE:
			desc = "充值";
			break ;
		case TYPE_WITHDRAW:
			desc = "提现" ;
			break ;
		case TYPE_ADMIN_ADD:
			desc = "系统增加" ;
			break ;
		case TYPE_ADMIN_REDUCE:
			desc = "系统减少" ;
			break ;
		}
		return desc ;
	}

	/**
	 * Same pattern for status: 1, 0 and -1 map to the success, in-progress and failure labels, and
	 * any other value returns an empty string.
	 */
	public static final String getStatusByInt(int type){
		String result ="" ;
		switch(type){
		case STATUS_FAILED:
			result = "失败" ;
			break ;
		case STATUS_PROCESSING:
			result = "进行中" ;
			break ;
		case STATUS_SUCCESS:
			result = "成功" ;
			break;
		}
		return result ;
	}
}
