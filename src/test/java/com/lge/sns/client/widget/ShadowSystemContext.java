/*
 * Installed through WidgetTestCase's config, so only widget tests get this resolution of implicit
 * service intents.
 */
package com.lge.sns.client.widget;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric sends a widget's PendingIntent through the app's own context, which refuses an
 * implicit service intent; the system, which sends it on a device, resolves it. Here such an
 * intent is resolved to the app's service that takes it, as the system does.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowSystemContext extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// An intent that already names a component or a package is left as it is; only a fully
		// implicit one is resolved.
		if (service.getComponent() == null && service.getPackage() == null) {
			ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0);
			// When no service matches, the intent stays implicit and the parent check decides what
			// happens to it.
			if (r != null) {
				service.setComponent(new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name));
			}
		}
		super.validateServiceIntent(service);
	}
}
