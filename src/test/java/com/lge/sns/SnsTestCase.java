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

	/** The text of every TextView in the row the list's adapter makes for position. */
	protected static String rowText(android.widget.AdapterView<?> list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The footer view (the list's last one) of a list that has one. */
	protected static android.view.View footer(android.widget.ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The text of every TextView under v, each followed by a newline. */
	protected static String texts(android.view.View v) {
		if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** Clicks the view under root whose text is text (command bar buttons have no id); false if none. */
	protected static boolean clickText(android.view.View root, String text) {
		if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
			return root.performClick();
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
		}
		return false;
	}
}
