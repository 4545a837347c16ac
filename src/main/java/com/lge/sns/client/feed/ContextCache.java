/*
 * Caches resource strings by id: the first getString for an id loads it from the Context, and
 * later calls return the stored string.
 */
package com.lge.sns.client.feed;

import android.content.Context;

import java.util.Hashtable;

public class ContextCache {
	Context context;
	Hashtable<Integer, String> table = new Hashtable<Integer, String>();
	public ContextCache(Context c) {
		this.context = c;
	}
	
	public String getString(int resId) {
		String str = table.get(resId);
		if(str == null){
			str = context.getString(resId);
			table.put(resId, str);
		}
		return str;		
	}

}
