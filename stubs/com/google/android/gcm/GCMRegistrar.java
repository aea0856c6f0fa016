// Stand-in for the GCM client library's GCMRegistrar, which no registry here serves. register()
// also stands in for the GCM service and server, which can't be had here: it answers at once with
// a REGISTRATION broadcast to this app that carries a registration id made anew.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// Checks only the API level; the library also throws when the Google Services Framework
		// package is missing.
		if (Build.VERSION.SDK_INT < 8) throw new UnsupportedOperationException("API level below 8");
	}

	public static void register(Context context, String... senderIds) {
		Intent reply = new Intent(ACTION_REGISTRATION);
		reply.setPackage(context.getPackageName());
		reply.addCategory(context.getPackageName());
		reply.putExtra("registration_id", UUID.randomUUID().toString());
		context.sendBroadcast(reply);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", registrationId).commit();
	}
}
