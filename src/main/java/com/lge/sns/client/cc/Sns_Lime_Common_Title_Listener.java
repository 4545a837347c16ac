/*
 * Callback that Sns_Lime_Common_Title calls with the touched view on release.
 */
package com.lge.sns.client.cc;

import android.view.View;

public interface Sns_Lime_Common_Title_Listener {

	public abstract void onAction(View actionView);

}
