/*
 * Backs a list with two index-aligned lists, labels and bitmaps, appended together by setItem.
 * getCount follows the label list, getItemId is simply the position, and getView fills a row,
 * reused when one is recycled, with the icon and label at that position. Items can only be
 * appended; nothing here removes or clears them.
 */
package com.lge.sns.client.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.sns.R;

import java.util.ArrayList;

/**
 * Rows of an icon and a label for the upload choice dialogs. getItem returns the label, which
 * callers compare with the strings they added.
 */
public class IconItemAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private ArrayList<String> label = new ArrayList<String>();
	private ArrayList<Bitmap> icon = new ArrayList<Bitmap>();

	public IconItemAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends one row. Labels and icons are added in pairs, so one position indexes both.
	 */
	public void setItem(String strLabel, Bitmap bmIcon) {
		label.add(strLabel);
		icon.add(bmIcon);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and both its icon and its text are always overwritten, so no
		// stale content remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.icon_item_row, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.icon_item_icon)).setImageBitmap(icon.get(position));
		((TextView) convertView.findViewById(R.id.icon_item_label)).setText(label.get(position));
		return convertView;
	}

	public int getCount() {
		return label.size();
	}

	public Object getItem(int position) {
		return label.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids follow row order and are not stable across changes
		// to the lists.
		return position;
	}

}
