/*
 * Builds a brand record from one server JSON object by hand rather than through Gson. The name,
 * English name, picture and content go into inherited setters. The "logoList" array becomes Mark
 * entries, each with a title and picture. The "subBaikeList" array becomes Set entries, each
 * titled from a nested "brandSub" object and holding cigars parsed by Cigar.getWineFromJSONObject.
 * An optional "shareData" object is attached last. Mark and Set are inner classes, so each one is
 * created through brand.new and keeps a reference to the brand that owns it.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CigarBrand extends BaseObject implements Serializable {

	/**
	 * Because Set is non-static, serializing a Set also serializes its enclosing CigarBrand, which
	 * is why both classes implement Serializable.
	 */
	public class Set implements Serializable {
		private static final long serialVersionUID = -4924726669673669378L;
		String title;
		ArrayList<Cigar> cigars;

		public ArrayList<Cigar> getCigars() {
			return cigars;
		}

		public String getTitle() {
			return title;
		}

		public void setCigars(ArrayList<Cigar> cigars) {
			this.cigars = cigars;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	public class Mark implements Serializable {
		private static final long serialVersionUID = 3239892957474526616L;
		String title;
		String litpic;
		ArrayList<Cigar> cigars;

		public ArrayList<Cigar> getCigars() {
			return cigars;
		}

		public String getLitpic() {
			return litpic;
		}

		public String getTitle() {
			return title;
		}

		public void setCigars(ArrayList<Cigar> cigars) {
			this.cigars = cigars;
		}

		public void setLitpic(String litpic) {
			this.litpic = litpic;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	public static final String Brand = "Brand";
	private static final long serialVersionUID = 7163792786865752082L;

	public static final CigarBrand getCigarBrandFromJSONObject(Gson gson,
			JSONObject object) {
		CigarBrand brand = new CigarBrand();
		brand.setTitle(object.optString("name"));
		brand.setTitle2(object.optString("name_en"));
		brand.setLitpic(object.optString("litpic"));
		brand.setContent_body(object.optString("content"));
		JSONArray markArray = object.optJSONArray("logoList");
		// A missing or empty "logoList" leaves marks null rather than an empty list, so readers
		// must check for null.
		if (markArray != null && markArray.length() > 0) {
			ArrayList<Mark> list = new ArrayList<CigarBrand.Mark>();
			for (int i = 0; i < markArray.length(); i++) {
				Mark mark = brand.new Mark();
				// An element that is not a JSON object is logged and skipped, so the list can end
				// up shorter than the array.
				try {
					JSONObject object2 = markArray.getJSONObject(i);
					mark.setTitle(object2.optString("name"));
					mark.setLitpic(object2.optString("litpic"));
					list.add(mark);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			brand.setMarks(list);
		}
		JSONArray setArray = object.optJSONArray("subBaikeList");
		if (setArray != null && setArray.length() > 0) {
			ArrayList<Set> list = new ArrayList<CigarBrand.Set>();
			for (int i = 0; i < setArray.length(); i++) {
				Set set = brand.new Set();
				try {
					JSONObject object2 = setArray.getJSONObject(i);
					// A missing "brandSub" gives the set an empty-string title, but the set is
					// still kept.
					object2 = object2.optJSONObject("brandSub");
					set.setTitle(object2 != null ? object2.optString("name") : "");

					// The element is fetched again from setArray because object2 was just
					// reassigned to the nested "brandSub" object.
					JSONArray cigarArray = setArray.getJSONObject(i)
							.optJSONArray("list");
					if (cigarArray != null && cigarArray.length() > 0) {
						ArrayList<Cigar> cigars = new ArrayList<Cigar>();
						for (int j = 0; j < cigarArray.length(); j++) {
							// A JSONException on any one cigar jumps to the catch below and skips
							// list.add, so the whole set is dropped, not just that cigar.
							cigars.add(Cigar.getWineFromJSONObject(gson,
									cigarArray.getJSONObject(j)));
						}
						set.setCigars(cigars);
					}
					list.add(set);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			brand.setSets(list);
		}
		// shareData stays unset unless the object is present.
		JSONObject shareO = object.optJSONObject("shareData");
		if (shareO != null) {
			ShareData shareData = ShareData.getShareDataFromJSONObject(gson,
					shareO);
			brand.setShareData(shareData);
		}
		return brand;
	}

	ArrayList<Mark> marks;

	ArrayList<Set> sets;

	public ArrayList<Mark> getMarks() {
		return marks;
	}

	public ArrayList<Set> getSets() {
		return sets;
	}

	public void setMarks(ArrayList<Mark> marks) {
		this.marks = marks;
	}

	public void setSets(ArrayList<Set> sets) {
		this.sets = sets;
	}

}
