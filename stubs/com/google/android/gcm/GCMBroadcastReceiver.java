// Stand-in for the GCM client library's GCMBroadcastReceiver, which no registry here serves:
// it hands each GCM broadcast on, as a started service, to the app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	/**
	 * Abstract here, unlike the library, whose default names package.GCMIntentService.
	 */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
