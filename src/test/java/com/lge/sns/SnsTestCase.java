package com.lge.sns;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.Callable;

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
		app = (SnsStartApp) RuntimeEnvironment.getApplication();
		app.onCreate();
	}

	/** Signs in through the account facade as LoginView does; returns the user id the app keeps. */
	protected String signIn(String snsId, String userId) throws Exception {
		IAccountFacade account = SnsManager.getInstance().getAccount(app);
		return account.authLogIn(snsId, userId, account.encrypt("secret"), true);
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The text of every row the list's adapter makes. */
	protected static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(text(l.getAdapter().getView(i, null, l)));
		return b.toString();
	}

	/** The text a view shows, one line a TextView; views not VISIBLE show none. */
	protected static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** Clicks the shown view under root whose text is label (a command bar button, a list row's button...). */
	protected static void click(View root, String label) {
		View v = find(root, label);
		if (v == null) fail("no view shows " + label);
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}

	/** Taps the list row that shows the text, as a finger would. */
	protected static void tap(ListView list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(shown + "\n")) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}
}
