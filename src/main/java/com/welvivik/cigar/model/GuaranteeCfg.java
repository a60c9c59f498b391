/*
 * Holds deposit settings: a money option string, a rule text and two lists of payment method names
 * to show or hide. The factory parses the object with Gson, then replaces both lists with copies
 * taken element by element from the JSON arrays.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保证金信息
 *
 */
public class GuaranteeCfg implements Serializable {
	private static final long serialVersionUID = 40521794852864712L;
	
	String moneyOption; /* 保证金金额选项 */
	String cashDepositRule; /* 保证金规则 */
	ArrayList<String> showPayment; /* 保证金显示的支付方式 */
	ArrayList<String> hidePayment;  /* 保证金隐藏的支付方式 */
	
	/**
	 * Returns null if Gson fails, because the exception is caught before cfg is assigned. After a
	 * successful parse both lists are non-null: an absent or empty array gives an empty list. Each
	 * element is read with optString, so a number such as 2 becomes the string "2".
	 */
	public static final GuaranteeCfg getGuaranteeCfgFromJSONObject(Gson gson, JSONObject object){
		GuaranteeCfg cfg = null;
		try{
			cfg = gson.fromJson(object.toString(), GuaranteeCfg.class);
			
			JSONArray array = null;
			
			ArrayList<String> showPayments = new ArrayList<String>();
			ArrayList<String> hidePayments = new ArrayList<String>();
			
			array = object.optJSONArray("showPayment");
			if(array != null && array.length() > 0){
				for(int i = 0 ; i  < array.length() ; i ++){
					showPayments.add(array.optString(i));
				}
			}
			
			array = object.optJSONArray("hidePayment");
			if(array != null && array.length() > 0){
				for(int i = 0 ; i  < array.length() ; i ++){
					hidePayments.add(array.optString(i));
				}
			}
			
			cfg.setShowPayment(showPayments);
			cfg.setHidePayment(hidePayments);
		}catch(Exception e){}
		
		return cfg;
	}

	public String getCashDepositRule() {
		return cashDepositRule;
	}

	public ArrayList<String> getHidePayment() {
		return hidePayment;
	}

	public String getMoneyOption() {
		return moneyOption;
	}

	public ArrayList<String> getShowPayment() {
		return showPayment;
	}

	public void setCashDepositRule(String cashDepositRule) {
		this.cashDepositRule = cashDepositRule;
	}

	public void setHidePayment(ArrayList<String> hidePayment) {
		this.hidePayment = hidePayment;
	}

	public void setMoneyOption(String moneyOption) {
		this.moneyOption = moneyOption;
	}

	public void setShowPayment(ArrayList<String> showPayment) {
		this.showPayment = showPayment;
	}
}
