/*
 * Replaces the list preference's single-choice dialog with a multi-choice one. When the dialog is
 * built, it copies the screen's notification flags and toggles that copy as boxes are clicked.
 * Only on OK does it pass the copy back through setNotificationItems. The context must be a
 * SettingsViewMenu, since both hooks cast to it.
 */
package com.lge.sns.client.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The "notification" preference of SettingsViewMenu: its dialog lists the network's notification
 * items with a check box each, and OK hands the checked items to the screen, which saves them.
 */
public class NotificationListPreference extends ListPreference {

	/**
	 * Working copy of the flags, indexed like the item text array; replaced each time the dialog
	 * opens.
	 */
	private boolean[] mCheckedItems;

	public NotificationListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		SettingsViewMenu menu = (SettingsViewMenu) getContext();
		// Cloned so that clicks change only this copy, and Cancel or back leaves the screen's
		// values as they were.
		mCheckedItems = menu.getNotificationItems().clone();
		builder.setMultiChoiceItems(menu.getResources().getTextArray(menu.getSnsNotiticationArrayResId()),
				mCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mCheckedItems[which] = isChecked;
					}
				});
		builder.setPositiveButton(android.R.string.ok, this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			((SettingsViewMenu) getContext()).setNotificationItems(mCheckedItems);
		}
	}
}
