/*
 * Serializable holder of fourteen String fields, each with a plain getter and setter. Every field
 * starts null and is set either one at a time through the setters or in a group by one of the two
 * filling constructors.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;

public class LoginObject implements Serializable {
	/**
	 * The fixed serialVersionUID keeps stored serialized instances readable after fields are added
	 * or removed; changing it makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2700654153906795234L;
	public static final String LOGINOBJECT = "LoginObject";
	/**
	 * The fields are package-private, so other classes in com.welvivik.cigar.model can read and
	 * write them directly, without the accessors.
	 */
	String loginname;
	String password;
	String password2;
	String deviceos;
	String devicetag;
	String devicetoken;
	String avatar;
	String nickname;
	String mobile;
	String code;
	/**
	 * The four third_ fields are filled together by the four-argument constructor below.
	 */
	String third_type;
	String third_access_token;
	String third_openid;
	String third_tsecret;

/**
 * Leaves every field null; callers fill only what they need through the setters.
 */
public LoginObject() {
}
public String getAvatar() {
	return avatar;
}
public String getCode() {
	return code;
}
public String getDeviceos() {
	return deviceos;
}
public String getDevicetag() {
	return devicetag;
}
public String getDevicetoken() {
	return devicetoken;
}
public String getLoginname() {
	return loginname;
}
public String getMobile() {
	return mobile;
}
public String getNickname() {
	return nickname;
}
public String getPassword() {
	return password;
}
public String getPassword2() {
	return password2;
}
public String getThird_access_token() {
	return third_access_token;
}
public String getThird_openid() {
	return third_openid;
}
public String getThird_tsecret() {
	return third_tsecret;
}
public String getThird_type() {
	return third_type;
}
public void setAvatar(String avatar) {
	this.avatar = avatar;
}
public void setCode(String code) {
	this.code = code;
}
public void setDeviceos(String deviceos) {
	this.deviceos = deviceos;
}
public void setDevicetag(String devicetag) {
	this.devicetag = devicetag;
}
public void setDevicetoken(String devicetoken) {
	this.devicetoken = devicetoken;
}
public void setLoginname(String loginname) {
	this.loginname = loginname;
}
public void setMobile(String mobile) {
	this.mobile = mobile;
}
public void setNickname(String nickname) {
	this.nickname = nickname;
}
public void setPassword(String password) {
	this.password = password;
}
public void setPassword2(String password2) {
	this.password2 = password2;
}
public void setThird_access_token(String third_access_token) {
	this.third_access_token = third_access_token;
}
public void setThird_openid(String third_openid) {
	this.third_openid = third_openid;
}
public void setThird_tsecret(String third_tsecret) {
	this.third_tsecret = third_tsecret;
}
public void setThird_type(String third_type) {
	this.third_type = third_type;
}
/**
 * Sets only the four third_ fields; loginname, password, mobile, code and all the others stay
 * null.
 */
public LoginObject(String third_type, String third_access_token,
		String third_openid, String third_tsecret) {
	super();
	this.third_type = third_type;
	this.third_access_token = third_access_token;
	this.third_openid = third_openid;
	this.third_tsecret = third_tsecret;
}
/**
 * Sets only mobile and code; every other field, including loginname and password, stays null.
 */
public LoginObject(String mobile, String code) {
	super();
	this.mobile = mobile;
	this.code = code;
}
}
