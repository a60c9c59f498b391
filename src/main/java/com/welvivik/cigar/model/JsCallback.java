/*
 * Exposes callback to WebView page scripts. The script's JSON string is parsed, its fields are
 * copied into a Square.Banner and then into a NotifyMsg.Relate, and the values go to
 * ActivityNavigator.routeShareAction. A close value of 1 then finishes the hosting activity.
 */
package com.welvivik.cigar.model;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;

import org.json.JSONObject;

public class JsCallback {
	private Context mContext;
	
	public JsCallback(Context context){
		mContext = context;
	}
	
	/**
	 * Every failure is swallowed. Missing keys read as empty strings through optString, but
	 * getString on close throws when the key is absent. In that case routing has already happened
	 * and the activity simply stays open. Closing needs the context to be a BaseActivity.
	 */
	@JavascriptInterface    
	public void callback(String price){
		try{
			Square.Banner data = new Square.Banner();
			JSONObject jsonObject = new JSONObject( price );
			data.setTitle(jsonObject.optString("title"));
			data.setPicurl(jsonObject.optString("picurl"));
			data.setExeccmd(jsonObject.optString("execcmd"));
			data.setExectype(jsonObject.optString("exectype"));
			data.setContype(jsonObject.optString("contype"));
			data.setHtmlShareData(jsonObject.optString("htmlShareData"));
			
			NotifyMsg.Relate relate = new NotifyMsg.Relate();
			relate.setContype(data.getContype());
			relate.setContent(data.getTitle());
			relate.setTitle(data.getTitle());
			relate.setExeccmd(data.getExeccmd());
			relate.setExectype(data.getExectype());
			relate.setImg(data.getPicurl());
			relate.setHtmlShareData(data.getHtmlShareData());
			
			ActivityNavigator.routeShareAction(mContext, relate.getExectype(), relate.getExeccmd(), relate.getContype(), relate.getTitle(), relate.getHtmlShareData());
			
			String close = jsonObject.getString("close");
			if(close != null && close.equals("1")){
				((BaseActivity) mContext).finish();
			}
		}catch(Exception e){
			
		}
	}
}
