/*
 * Base for facades: keeps the Context given at construction and shares the SnsManager and
 * NetworkHandlerFactory singletons with subclasses.
 */
package com.lge.sns.agent;

import android.content.Context;

import com.lge.sns.networkadapter.NetworkHandlerFactory;

public class BaseFacade {
	static final SnsManager snsManager = SnsManager.getInstance();
	static final NetworkHandlerFactory factory = NetworkHandlerFactory.getInstance();
	
	private final Context ctx;
	
	protected BaseFacade(Context ctx) {
		this.ctx = ctx;
	}
	
	protected Context getContext() {
		return ctx;
	}
}
