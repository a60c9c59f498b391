/*
 * Holds one payment account and builds it from JSON by letting Gson fill the fields, whose names
 * match the server keys.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class MoneyAccount implements Serializable{
	private static final long serialVersionUID = 9127214919517683166L;

	public static final String PAYMENT_ID_ALIPAY = "alipay";
	
	public static final String PAYMENT_ID_WEIXIN = "weixinpay";
	
	public static final String PAYMENT_ID_ANWEIXIN = "answeixinpay";
	
	
	/**
	 * Snake-case names are kept because Gson matches them to JSON keys by name.
	 */
	private int	id;
	private String	account_num;
	private String	true_name;
	private String	pay_logo;
	private String	pay_name;
	private String	payment_acronym;

	public static final String MONEYACCOUNT = "MoneyAccount";

	public static final String	MONEY			= "Money";

	public String getAccount_num() {
		return account_num;
	}

	public int getId() {
		return id;
	}

	public String getPay_logo() {
		return pay_logo;
	}

	public String getPay_name() {
		return pay_name;
	}

	public String getPayment_acronym() {
		return payment_acronym;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setAccount_num(String account_num) {
		this.account_num = account_num;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPay_logo(String pay_logo) {
		this.pay_logo = pay_logo;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public void setPayment_acronym(String payment_acronym) {
		this.payment_acronym = payment_acronym;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
	
	public static final MoneyAccount getMoneyAccountFromJSONObject(Gson gson,JSONObject jObj){
		// The JSONObject is turned back into text and handed to Gson, so a key fills a field only
		// when it equals the field name exactly, e.g. account_num. Unknown keys are ignored and
		// absent ones leave null or 0. A type mismatch throws to the caller, since nothing here
		// catches it.
		MoneyAccount account = gson.fromJson(jObj.toString(), MoneyAccount.class);
		return account ;
	}

}
