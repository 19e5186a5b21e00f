/*
 * Handles the public-salt response: the XML body's root salt attribute is cut down, hashed with
 * MD5, saved through GlobalSettings and then handed to the optional callback. Failures go straight
 * to the callback with the body as text, or null when there is none.
 */
package com.cynerel.ireader.http;

import android.content.Context;
import android.text.TextUtils;

import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.MD5Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GetPublicSaltAsync extends AsyncHttpResponseHandler {
	private GetPublicSaltCallBack mCallBack;
    private Context mContext;
	
    public GetPublicSaltAsync(Context context) {
		this(context, null);
	}
    
	public GetPublicSaltAsync(Context context, GetPublicSaltCallBack callBack){
		mContext = context;
		mCallBack = callBack;
	}

	@Override
	public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
		if (mCallBack != null) {
			mCallBack.onFailure(arg3, arg2 == null ? null : new String(arg2));
		}
	}

	@Override
	public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
		try {
			Document document;
			document = DocumentHelper.parseText(new String(arg2));

			 Element root = document.getRootElement();
	         // A root without a salt attribute gives null here, so the getValue call throws. That
	         // case, and a value shorter than 21 characters for the substring, both end in the
	         // catch with nothing saved and no callback.
	         Attribute value = root.attribute("salt");
	 
	         if (!TextUtils.isEmpty(value.getValue())) {
	        	 String subString = value.getValue();
	        	
	        	 // the public salt is the MD5 of characters 5..20 of the returned value
	        	 LogUtils.e("subString", subString.substring(5, 21));
	        	 String hash = MD5Utils.getStringMD5(subString.substring(5, 21));
	        	 
	        	 LogUtils.e("hash", hash);
	        	 
	        	 // Saved before the callback runs, so a callback that reads GlobalSettings already
	        	 // sees the new hash.
	        	 GlobalSettings.savePublicSalt(mContext, hash);
	        	 
	        	 if (mCallBack != null) {
					mCallBack.onComplete(hash);
				}
			}
        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface GetPublicSaltCallBack{
		void onFailure(Throwable error, String content);
		void onComplete(String salt);
	}

}
