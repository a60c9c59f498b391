/*
 * Plain holder for request parameters covering amounts, bank account id, old and new passwords,
 * phone number and verification code. It does no parsing or checking, and unlike the other model
 * classes it is not Serializable.
 */
package com.welvivik.cigar.model;

/**
 * 参数类
 */
public class DataFormat {
	private String change_desc;
	/**
	 * The amount is kept as text; nothing here checks that it is numeric.
	 */
	private String money;// 金额
	private String mybankid;// 我的银行帐号ID
	private String oldpassword;// 原密码
	/**
	 * Passwords are held as plain Strings for as long as the object lives.
	 */
	private String password;// 新密码
	private String phone;// 电话号码
	private String smscon;// 验证码
	public String getChange_desc() {
		return change_desc;
	}
	public String getMoney() {
		return money;
	}
	public String getMybankid() {
		return mybankid;
	}
	public String getOldpassword() {
		return oldpassword;
	}
	public String getPassword() {
		return password;
	}
	public String getPhone() {
		return phone;
	}
	public String getSmscon() {
		return smscon;
	}
	public void setChange_desc(String change_desc) {
		this.change_desc = change_desc;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setMybankid(String mybankid) {
		this.mybankid = mybankid;
	}
	public void setOldpassword(String oldpassword) {
		this.oldpassword = oldpassword;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setSmscon(String smscon) {
		this.smscon = smscon;
	}
	
}
