/*
 * Holds one delivery address as plain fields with getters and setters, and builds one from a JSON
 * object by letting Gson map its keys onto the fields by name. The default flag is stored as an
 * int, with boolean views over it.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable {
    public static final String ADDRESS = "address";
    public static final int ADD_ADDRESS = 91;
    public static final int SELECT_ADDRESS = 92;
    public static final int EDIT_AREA = 93;
    private int id;
    private String province;
    private String city;
    private String area;
    private String consignee;
    private String address;
    private String tel;
    private String zipcode;
    private int is_default;
    /**
     * Gson fills this only when the JSON has an isChecked key; otherwise it stays false.
     */
    private boolean isChecked;

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getConsignee() {
        return consignee;
    }

    public int getId() {
        return id;
    }

    public int getIs_default() {
        return is_default;
    }

    /**
     * Only 1 counts as default; 0, 2 or any other value reads as false.
     */
    public boolean isDeafult() {
        return is_default == 1;
    }

    public String getProvince() {
        return province;
    }

    public String getTel() {
        return tel;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    /**
     * Writes only 1 or 0, so a flag set here reads back unchanged through isDeafult.
     */
    public void setDeafult(boolean is) {
        this.is_default = is ? 1 : 0;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * Turns the org.json object back into text and parses that with Gson, so JSON keys must match
     * field names such as is_default, and keys with no matching field are dropped. A null json
     * throws from toString.
     */
    public static final Address getAddressFromJSONObject(
            Gson gson, JSONObject json) {
        return gson.fromJson(json.toString(), Address.class);
    }

}
