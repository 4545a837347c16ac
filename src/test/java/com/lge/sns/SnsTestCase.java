/*
 * Shared set-up for the app's Robolectric tests. One stub gateway serves a whole test class.
 * Before each test the app is pointed at the gateway, the device is made an LG one and the
 * Application is started; after each test the app's busy worker threads are awaited. The static
 * helpers drive the UI as a user would: reading text off views and list rows, clicking by shown
 * label, tapping rows and checking intent routing. signIn and bind reach the account facade and
 * exported services the way other code does.
 */
package com.lge.sns;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.stub.GoodStubServer;

/**
 * Base of the job tests: starts the stand-in gateway, points the app at it, makes the Robolectric
 * device an LG one (the app's device check stays in force) and runs the Application's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SnsTestCase {

	protected static GoodStubServer gateway;
	protected SnsStartApp app;

	@BeforeClass
	public static void startGateway() throws IOException {
		gateway = GoodStubServer.start(0);
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	@Before
	public void startApp() {
		GoodFactory.setProperty("server_url", gateway.baseUrl());
		ShadowBuild.setManufacturer("LGE");
		// Robolectric's application is an instance of the manifest's Application class, hence the
		// cast.
		app = (SnsStartApp) RuntimeEnvironment.getApplication();
		app.onCreate();
	}

	/**
	 * Lets the app's worker threads finish what the test started (a post's local store, a send's
	 * bookkeeping) before Robolectric tears the application down: one that outlives its test fails
	 * there and reports into the next test (a failure notification, a toast).
	 */
	@After
	public void letWorkersFinish() throws Exception {
		waitFor("the app's workers", () -> {
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				Thread t = e.getKey();
				// Counts only non-daemon threads in RUNNABLE state with an app frame on the stack,
				// so pool threads parked waiting for work do not hold the test up. The test's own
				// thread is excluded, since its classes are in com.lge.sns too.
				if (t != Thread.currentThread() && !t.isDaemon() && t.getState() == Thread.State.RUNNABLE && runsApp(e.getValue())) return false;
			}
			return true;
		});
	}

	private static boolean runsApp(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			if (frame.getClassName().startsWith("com.lge.sns.")) return true;
		}
		return false;
	}

	/** Signs in through the account facade as LoginView does; returns the user id the app keeps. */
	protected String signIn(String snsId, String userId) throws Exception {
		IAccountFacade account = SnsManager.getInstance().getAccount(app);
		// The password goes through the facade's encrypt first, as the login screen would pass it.
		return account.authLogIn(snsId, userId, account.encrypt("secret"), true);
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Running the main looper each round delivers callbacks the workers post to the main
			// thread, which may be what the condition waits on.
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// Polls every 20 ms until the 30 s deadline, after which fail throws AssertionError.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The text of every row the list's adapter makes. */
	protected static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		// A null convertView makes the adapter build a fresh row each time. A list without an
		// adapter gives "".
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(text(l.getAdapter().getView(i, null, l)));
		return b.toString();
	}

	/** The text a view shows, one line a TextView; views not VISIBLE show none. */
	protected static String text(View v) {
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Buttons and other TextView subclasses end the descent here, adding their text and a
		// newline.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** The text of every TextView in the row the list's adapter makes for position. */
	protected static String rowText(android.widget.AdapterView<?> list, int position) {
		return text(list.getAdapter().getView(position, null, list));
	}

	/** The footer view (the list's last one) of a list that has one. */
	protected static android.view.View footer(android.widget.ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The text of every TextView under v, each followed by a newline. */
	/**
	 * Binds an exported service as another app does (an explicit intent, no filter) and returns a binder
	 * that hides the local object, so every call and callback crosses as parcels.
	 */
	protected android.os.IBinder bind(Class<? extends android.app.Service> service) {
		android.content.Intent intent = new android.content.Intent().setClassName(app, service.getName());
		final android.os.IBinder binder = org.robolectric.Robolectric.buildService(service, intent).create().get().onBind(intent);
		// The wrapper has no attached interface, so an AIDL asInterface call on it finds no local
		// object. It therefore builds a proxy that marshals every call through transact into the
		// real binder.
		return new android.os.Binder() {
			@Override
			protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		};
	}

	/** Clicks the shown view under root whose text is label (a command bar button, a list row's button...). */
	protected static void click(View root, String label) {
		View v = find(root, label);
		// fail throws, so performClick is never reached with null.
		if (v == null) fail("no view shows " + label);
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// Text must match exactly; the search is depth first, and the first visible match wins.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}

	/** Clicks the command bar item (Sns_Lime_Common_CmdBar) with this label. */
	protected static void clickCommand(android.app.Activity activity, String label) {
		android.view.ViewGroup bar = (android.view.ViewGroup) activity.findViewById(R.id.andy_cmdbar_layout);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Each command bar child is a group whose first child is the label view that takes the
			// click.
			android.view.View item = ((android.view.ViewGroup) bar.getChildAt(i)).getChildAt(0);
			if (label.equals(((android.widget.TextView) item).getText().toString())) {
				item.performClick();
				return;
			}
		}
		fail("no command " + label);
	}

	/** Signs in as the main account and keeps the name as LoginView's setLoginResult does; returns the user id. */
	protected String signInMain(String snsId, String loginId) throws Exception {
		String user = signIn(snsId, loginId);
		// Recorded only after the sign-in succeeds, as the login screen does.
		SnsManager.getInstance().getSetting(app).setLastUserName(snsId, loginId);
		return user;
	}

	/** Checks that the manifest routes the intent to this activity, as startActivity would; returns the intent. */
	protected static android.content.Intent routedTo(Class<?> activity, android.content.Intent intent) {
		// MATCH_DEFAULT_ONLY keeps only activities whose filters have CATEGORY_DEFAULT, the same
		// rule startActivity applies to implicit intents.
		android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
		org.junit.Assert.assertEquals(activity.getName(), r == null ? null : r.activityInfo.name);
		return intent;
	}

	/** Taps the list row that shows the text, as a finger would. */
	protected static void tap(ListView list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The newline anchors shown at the end of a text line: "Bob" matches a row showing
			// "Jim Bob" but not one showing "Bobby".
			if (text(row).contains(shown + "\n")) {
				// performItemClick calls the list's OnItemClickListener with the row, position and
				// id, as a touch would.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	/** The intent the app sends to open user's view of friend's profile (action VIEW_PROFILE, VIEW_PROFILE_TWITTER...). */
	protected static android.content.Intent profileIntent(String action, String snsId, String userId, String friendId) {
		// For example, the action VIEW_PROFILE gives
		// com.lge.sns.profile.intent.action.VIEW_PROFILE.
		android.content.Intent intent = new android.content.Intent("com.lge.sns.profile.intent.action." + action);
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
		intent.putExtra("friends_id", friendId);
		return intent;
	}
}
