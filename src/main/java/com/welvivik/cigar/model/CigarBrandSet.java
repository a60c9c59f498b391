/*
 * Holds one group of brands, with an index, a title and a list. Gson first fills whichever fields
 * match JSON keys by reflection. The list is then replaced with brands built by CigarBrand's own
 * parser, so marks, sets and share data are filled the way that parser reads them.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CigarBrandSet implements Serializable {
	
	private static final long serialVersionUID = 814569569938424619L;
	public static final CigarBrandSet getCigarBrandSetFromJSONObject(Gson gson,JSONObject jsonObject){
		// If "list" is missing or an empty array, whatever Gson put into list stays as it is.
		CigarBrandSet cigarBrandSet = gson.fromJson(jsonObject.toString(), CigarBrandSet.class);
		JSONArray dataArray = jsonObject.optJSONArray("list");
		if(dataArray!=null&&dataArray.length()>0){
			ArrayList<CigarBrand> list = new ArrayList<CigarBrand>();
			for(int i=0;i<dataArray.length();i++){
				try {
					// An element that is not an object is logged and skipped, so list can hold
					// fewer brands than the JSON array.
					list.add(CigarBrand.getCigarBrandFromJSONObject(gson, dataArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cigarBrandSet.setList(list);
		}
		return cigarBrandSet;
	}
	String index;
	String title;
	ArrayList<CigarBrand> list;
	public String getIndex() {
		return index;
	}
	public ArrayList<CigarBrand> getList() {
		return list;
	}
	public String getTitle() {
		return title;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public void setList(ArrayList<CigarBrand> list) {
		this.list = list;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
