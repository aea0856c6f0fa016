/*
 * Drives the push library only through broadcasts shaped like GCM's and through GCMStartService's
 * static calls, then reads back notifications, default preferences and log lines. Each push is a
 * RECEIVE broadcast whose service runs at once, and localHour sets the default time zone so the
 * hour rules can be hit. The expected registration-reply counts rest on the stubs answering
 * register() at once.
 */
package com.VelveLia.FunnyMinigames;

import static com.VelveLia.FunnyMinigames.AppStartTest.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellaren.psvgcmlib.GCMStartService;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// Each part of the push library, and its rules for pushes, through the app as its manifest joins it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class PushLibraryTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Builds the intent in the same form as the stub register() reply: the c2dm action, this
	 * package, and the package name as category. Extras come in key, value pairs, so an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	void broadcast(String action, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
	}

	// a push as Android delivers it; the notification that it posts, or null after as long a wait
	Notification push(int notifid, String title, String url, String version, String flag) throws Exception {
		broadcast("RECEIVE", "notifid", "" + notifid, "title", title, "text", "text", "url", url, "version", version, "gameid_package", "com.VelveLia.PLAY", "flag", flag);
		runStartedServices();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Polls at most 20 times at 100 ms, about two seconds, before giving up.
		for (int i = 0; i < 20 && shadowOf(nm).getNotification(notifid) == null; i++) Thread.sleep(100);
		return shadowOf(nm).getNotification(notifid);
	}

	// a default time zone whose local hour is now the given one
	static void localHour(int hour) {
		// Example: wanting 18 while UTC reads 3 gives floorMod(18 - 3 + 12, 24) - 12 = -9, and
		// UTC-9 reads 18. The offset always lies in -12 to 11.
		int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
	}

	@Test
	public void registrationReplies() throws Exception {
		GCMStartService.gcminit(app, "42");
		runStartedServices();
		broadcast("REGISTRATION", "unregistered", "com.VelveLia.FunnyMinigames");
		assertEquals(1, runStartedServices());
		// Unregistering emptied the stored id, so gcminit returns "" and sends a new register()
		// reply, which is the one service run next.
		assertEquals("", GCMStartService.gcminit(app, "42"));
		assertEquals(1, runStartedServices());
		broadcast("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// Two services: the error reply, whose recoverable path calls register again, then that
		// new registration reply.
		assertEquals(2, runStartedServices());
		broadcast("REGISTRATION", "error", "ACCOUNT_MISSING");
		assertEquals(1, runStartedServices());
		// ACCOUNT_MISSING is not recoverable, so it reaches onError, which logs.
		assertTrue(ShadowLog.getLogsForTag("psvgcmlib").stream().anyMatch(l -> l.msg.startsWith("GCMIntentService.onError")));
	}

	@Test
	public void pushPostsNotification() throws Exception {
		GCMStartService.GCMStartInit(app, "42", "Blank");
		// Local 18:00 lets the push show; 10:00 in pushOutsideHoursWaits posts nothing.
		localHour(18);
		Notification notif = push(5, "Title", "example.com", "1.0", "2");
		assertEquals(R.drawable.app_icon, notif.icon);
		assertEquals("Title", notif.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("text", notif.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.FLAG_AUTO_CANCEL, notif.flags & Notification.FLAG_AUTO_CANCEL);
		// Compared whole, so exactly sound and vibrate are set.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notif.defaults);
		Intent tap = shadowOf(notif.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://example.com", tap.getDataString());
	}

	@Test
	public void gcmtimezone() {
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(5)));
		assertEquals(5, GCMStartService.gcmtimezone(app));
	}

	@Test
	public void currentdatetime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
		String before = format.format(new Date());
		String now = GCMStartService.currentdatetime(app);
		// Either side of a second boundary is accepted; the hour is unpadded, as in H.
		assertTrue(now, now.equals(before) || now.equals(format.format(new Date())));
	}

	@Test
	public void pushFlagsAndNotifids() throws Exception {
		localHour(18);
		// With flag 1 and version 1.0 nothing posts, while version 0.9 with flag 1 stores its
		// notifid as lastnotifid.
		assertNull(push(2, "Title", "", "1.0", "1"));
		push(3, "Title", "", "0.9", "1");
		assertEquals("3", sp.getString("lastnotifid", null));
		// Notifid 2 with flag 2 posts nothing once lastnotifid is 3.
		assertNull(push(2, "Title", "", "0.8", "2"));
		// Flag 7 posts nothing, while flags 3 and 4 still move lastnotifid up to 5.
		assertNull(push(4, "Title", "", "1.0", "7"));
		push(4, "Title", "", "1.0", "3");
		push(5, "Title", "", "1.0", "4");
		assertEquals("5", sp.getString("lastnotifid", null));
	}

	@Test
	public void pushUrlAndTitleForms() throws Exception {
		GCMStartService.GCMStartInit(app, "42", "Blank");
		localHour(18);
		Notification notif = push(2, "Title", "market://details?id=com.VelveLia", "1.0", "2");
		assertEquals("market://details?id=com.VelveLia", shadowOf(notif.contentIntent).getSavedIntent().getDataString());
		// An empty url makes the tap start the gameid_package action, and an empty title falls
		// back to the blank_title given to GCMStartInit.
		notif = push(3, "", "", "1.0", "2");
		assertEquals("com.VelveLia.PLAY", shadowOf(notif.contentIntent).getSavedIntent().getAction());
		assertEquals("Blank", notif.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void pushOutsideHoursWaits() throws Exception {
		localHour(10);
		assertNull(push(2, "Title", "", "1.0", "2"));
	}
}
