package com.lge.sns.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.agent.setting.NotificationConf;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.common.NotificationFriendRequestPopupView;
import com.lge.sns.client.common.NotificationPopupView;

public class AutoUpdateServiceTest extends SnsTestCase {

	@Test
	public void alarmUpdatePostsNotificationsAndPopupsAndPopupAcceptsRequest() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		// the defaults LoginView stores after a sign-in: auto refresh on (schedules the alarm), notifications on
		ISettingFacade setting = SnsManager.getInstance().getSetting(app);
		AutoRefresh refresh = setting.getAutoRefresh("fb");
		refresh.setAutoUpdate(true);
		setting.setAutoRefresh("fb", refresh);
		setting.saveNotificationConf("fb", new NotificationConf().setItemsValues("fb", new boolean[] { true, true }));
		// the launcher is on top, so the updater also shows its popups
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.baseActivity = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// the alarm's intent is implicit: the platform resolves it when the alarm fires, Robolectric's send() refuses it
		Intent update = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AutoUpdateService.class.getName(), app.getPackageManager().resolveService(update, 0).serviceInfo.name);
		Robolectric.buildService(AutoUpdateService.class, update).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final ShadowNotificationManager notes = shadowOf(nm);
		final List<Intent> popups = new ArrayList<Intent>();
		waitFor("two popups", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return (next != null && popups.add(next) && popups.size() == 2);
		});
		// the notifications show their own layout
		View message = notes.getNotification(UIConst.getMsgNotiID("fb")).contentView.apply(app, null);
		assertEquals("Carol Clark", ((TextView) message.findViewById(R.id.notification_title)).getText().toString());
		View request = notes.getNotification(UIConst.getFriendNotiID("fb")).contentView.apply(app, null);
		assertEquals("Dave Dunn", ((TextView) request.findViewById(R.id.notification_message)).getText().toString());
		// the message and request updates run on their own threads, so either popup may come first
		boolean messageFirst = NotificationPopupView.class.getName().equals(popups.get(0).getComponent().getClassName());
		Intent messagePopup = popups.get(messageFirst ? 0 : 1), requestPopup = popups.get(messageFirst ? 1 : 0);
		assertEquals(NotificationPopupView.class.getName(), messagePopup.getComponent().getClassName());
		assertEquals("Next book: any ideas?", messagePopup.getStringExtra("content"));
		assertEquals(NotificationFriendRequestPopupView.class.getName(), requestPopup.getComponent().getClassName());
		assertEquals("Dave Dunn", requestPopup.getStringExtra("display_name"));

		// the message popup's Read opens the thread
		Robolectric.buildActivity(NotificationPopupView.class, messagePopup).setup();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent thread = shadowOf(app).getNextStartedActivity();
		assertEquals("com.lge.sns.client.message.SNMessageView " + messagePopup.getStringExtra("thread_id"),
				app.getPackageManager().resolveActivity(thread, 0).activityInfo.name + " " + thread.getStringExtra("thread_id"));

		Robolectric.buildActivity(NotificationFriendRequestPopupView.class, requestPopup).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100004", gateway.calls("PostFriendReqConfirm").get(0).params.get("sRequesterId"));
		assertEquals(user, requestPopup.getStringExtra("user_id"));
		assertNull(notes.getNotification(UIConst.getFriendNotiID("fb")));
		assertEquals(0, gateway.state().getJSONObject("fb").getJSONArray("requests").length());
	}
}
