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

	/** Clicks the command bar item (Sns_Lime_Common_CmdBar) with this label. */
	protected static void clickCommand(android.app.Activity activity, String label) {
		android.view.ViewGroup bar = (android.view.ViewGroup) activity.findViewById(R.id.andy_cmdbar_layout);
		for (int i = 0; i < bar.getChildCount(); i++) {
			android.view.View item = ((android.view.ViewGroup) bar.getChildAt(i)).getChildAt(0);
			if (label.equals(((android.widget.TextView) item).getText().toString())) {
				item.performClick();
				return;
			}
		}
		fail("no command " + label);
	}

	/** Checks that the manifest routes the intent to this activity, as startActivity would; returns the intent. */
	protected static android.content.Intent routedTo(Class<?> activity, android.content.Intent intent) {
		android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
		org.junit.Assert.assertEquals(activity.getName(), r == null ? null : r.activityInfo.name);
		return intent;
	}
}
