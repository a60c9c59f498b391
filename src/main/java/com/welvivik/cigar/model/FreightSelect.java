/*
 * Models one shipping-fee option with an amount, a title, an int shippingFeeCollect and a checked
 * flag. Its static helpers treat a list of options as a single-choice group: setFreightCheck
 * leaves at most one option checked, and getCheckFreight reads that choice back.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 运费选择
 *
 */
public class FreightSelect implements Serializable {
	private static final long serialVersionUID = -8720054194344854981L;
	
	private float money;
	private String title;
	private int shippingFeeCollect;
	private boolean isChecked;
	
	public static final FreightSelect getFreightSelectFromJSONObject(Gson gson, JSONObject obj) {
		return gson.fromJson(obj.toString(), FreightSelect.class);
	}
	
	/**
	 * 获取被选中的选项
	 * @param freightSelects
	 * @return
	 */
	public static final FreightSelect getCheckFreight(ArrayList<FreightSelect> freightSelects){
		if(freightSelects != null){
			for(FreightSelect freight : freightSelects){
				if(freight.isChecked()){
					return freight;
				}
			}
		}
		return null;
	}
	
	/**
	 * 设置选中选项
	 * @param freights
	 * @param position
	 */
	public static final void setFreightCheck(ArrayList<FreightSelect> freights,int position){
		if(freights!= null && freights.size() > 0 && position <= freights.size() - 1){
			for(FreightSelect freight : freights) freight.setChecked(false);
			freights.get(position).setChecked(true);
		}
	}
	
	public float getMoney() {
		return money;
	}
	public int getShippingFeeCollect() {
		return shippingFeeCollect;
	}
	public String getTitle() {
		return title;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public void setShippingFeeCollect(int shippingFeeCollect) {
		this.shippingFeeCollect = shippingFeeCollect;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
