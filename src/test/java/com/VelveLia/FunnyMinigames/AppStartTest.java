/*
 * Builds the app from its manifest and checks that its application class is GCMStartService. It
 * then starts the activity the launch intent names and drains the services that start queues,
 * checking the preferences and log lines the push library leaves. runStartedServices stands in for
 * Android running started intent services, and PushLibraryTest reuses it.
 */
package com.VelveLia.FunnyMinigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mellaren.psvgcmlib.GCMStartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// The app's start (README): the app from its manifest, its launcher activity, and the services it starts.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class AppStartTest {

	/**
	 * Idles the main looper so pending broadcasts reach their receivers, then runs the next
	 * started service through create, handleIntent and destroy. It repeats until none is queued
	 * and returns how many ran, so a service that broadcasts has its follow-up service counted in
	 * the same call.
	 */
	static int runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int count = 0;
		for (shadowOf(Looper.getMainLooper()).idle(); ; shadowOf(Looper.getMainLooper()).idle()) {
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) return count;
			// Throws ClassCastException if the started component is not an IntentService.
			Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
			Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
			count++;
		}
	}

	@Test
	public void appStartsAndRegisters() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GCMStartService);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
		// The one service is the stub register() reply, which GCMBroadcastReceiver hands to the
		// app's intent service.
		assertEquals(1, runStartedServices());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(MainActivity.SENDER_ID, sp.getString("sender_id", null));
		assertEquals("Funny Minigames", sp.getString("blank_title", null));
		// The icon is stored as the decimal string of its resource id.
		assertEquals("" + R.drawable.app_icon, sp.getString("myapp_icon", null));
		String regId = GCMStartService.gcminit(app, MainActivity.SENDER_ID);
		// Registered already, so a second gcminit starts no service, and the id it returns must
		// match the one logged by onRegistered.
		assertEquals(0, runStartedServices());
		assertTrue(ShadowLog.getLogsForTag("psvgcmlib").stream().anyMatch(l -> l.msg.equals("GCMIntentService.onRegistered ok " + regId)));
	}
}
