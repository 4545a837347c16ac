/*
 * Base list adapter over an ArrayList of entries, where count, item and id all come from the list.
 * getView asks subclasses for a new row through newView only when no recycled view is passed in,
 * then always binds it through bindView. The list is kept by reference, and getCount reads its
 * current size each time.
 */
package com.lge.sns.client.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class FriendItemAdapter<E extends FriendItemAdapter.Entry> extends BaseAdapter{
	protected LayoutInflater mInflater; 
	protected Context mContext;
	protected ArrayList<E> mSections;

	public static class Entry {
		public long id = 0;

		public int kind;
	}

	public FriendItemAdapter(Context context, ArrayList<E> sections) {
		this.mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mSections = sections;
	}

	public int getCount() {
		return mSections.size();

	}

	public E getItem(int position) {
		return mSections.get(position);
	}

	public long getItemId(int position) {
		Entry entry = (Entry)mSections.get(position);
		return entry.id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View v = (convertView == null) ? newView(position, parent) : convertView;
		bindView(v, position, getItem(position));
		return v;
	}

	protected abstract View newView(int position, ViewGroup parent);

	protected abstract void bindView(View v, int position, E item);


}
