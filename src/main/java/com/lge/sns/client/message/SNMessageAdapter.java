/*
 * Base list adapter for message views whose entries carry an id (default 0), name, date, data text
 * and message count.
 */
package com.lge.sns.client.message;

import android.widget.BaseAdapter;

public abstract class SNMessageAdapter<E extends SNMessageAdapter.Entry> extends BaseAdapter {

	public static class Entry {
		public long id = 0;
		
		public String name;
		public long date;
		public String data;
		public int messageCount;
		
	}
}
