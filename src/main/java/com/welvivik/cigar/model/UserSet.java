/*
 * Sorts contacts into alphabetical sections. Each Relation gets a group name from the first letter
 * of its nickname's pinyin, or "#". The caller's list is then sorted in place by that name. A walk
 * over the sorted list adds each contact to the UserSet titled with its group, creating the set
 * the first time the group appears, so sections come out in letter order.
 */
package com.welvivik.cigar.model;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.PinyinUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserSet implements Serializable{
	
	private static final long serialVersionUID = 4331073053600311790L;

	String index;
	String title;
	ArrayList<Relation> list;
	
	/**
	 * Scans by title, not by index, in list order. Returns null when no section has that title,
	 * which tells the caller to create one.
	 */
	public final static UserSet getUserSetByLetter(String letter,ArrayList<UserSet> dataContent) {
		for(UserSet userSet : dataContent){
			if(userSet.getTitle().equals(letter))
				return userSet;
		}
		return null;
	}
	
	public final static ArrayList<UserSet> getUserSetFromUserList(Gson gson,ArrayList<Relation> users) {
		
		ArrayList<UserSet> list = new ArrayList<UserSet>();
		PinyinUtils pinyinUtils = PinyinUtils.getInstance();
		for (Relation friendUser : users) {
			String pinyin = pinyinUtils.toPinyin(friendUser.getNickname());
			// An empty pinyin yields "#". A pinyin of "zhang" gives "Z", while one starting with a
			// digit gives that digit, which fails the regex below and also becomes "#".
			String str = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
			//如果匹配[A-Z]正则表达式，那么设置分组名称。否则分组名为#
			if(str.matches("[A-Z]")){
				friendUser.setGroup_name(str.toUpperCase());
			}else{
				friendUser.setGroup_name("#");
			}
		}
		
		//排序
		Collections.sort(users, new UserSet().new PinyinComparator() {
		});
		
		UserSet userSet;
		// The sort is stable, so contacts with the same letter keep their input order. Because
		// equal group names sit next to each other, each new section is appended after all earlier
		// ones.
		for (Relation friendUser: users) {
			userSet = getUserSetByLetter(friendUser.getGroup_name(), list);
			if(userSet == null){
				userSet = new UserSet();
				userSet.setTitle(friendUser.getGroup_name());
				userSet.setList(new ArrayList<Relation>());
				list.add(userSet);
			}
			userSet.getList().add(friendUser);
		}
		return list;
	}
	
	public class PinyinComparator implements Comparator<Relation> {
		@SuppressLint("DefaultLocale")
		@Override
		public int compare(Relation item1, Relation item2) {
			String str1 = item1.getNickname();
			String str2 = item2.getNickname();

			// Nicknames that are blank after trimming sort ahead of all others, whatever their
			// group name.
			if (isEmpty(str1) && isEmpty(str2)) {
				return 0;
			} else if (isEmpty(str1)) {
				return -1;
			} else if (isEmpty(str2)) {
				return 1;
			}

			String obj1 = "";
			String obj2 = "";
			try {
				obj1 = item1.getGroup_name().toUpperCase().substring(0, 1);
				// "#" is below every capital letter in character order, so that section comes
				// first. If a group name cannot be read, the empty string stays and sorts lowest.
				obj2 = item2.getGroup_name().toUpperCase().substring(0, 1);
			} catch (Exception e) {

			}
			// 比较两者分组名的首字母

			return obj1.compareTo(obj2);
		}

		/**
		 * 判断字符是否为空
		 * 
		 * @param str
		 *            判断的字符
		 * @return 返回true为空;false不为空
		 */
		private boolean isEmpty(String str) {
			return "".equals(str.trim()) ? true : false;
		}
	}
	
	
	
	public String getIndex() {
		return index;
	}
	public ArrayList<Relation> getList() {
		return list;
	}
	public String getTitle() {
		return title;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public void setList(ArrayList<Relation> list) {
		this.list = list;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
