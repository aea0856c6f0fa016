/*
 * Handles incoming GCM push messages and turns qualifying ones into notifications. onMessage hands
 * each message to a new thread. That thread loads the icon, default title and last shown id from
 * the default preferences, waits for the send window, builds a view intent from the extras and
 * calls shownotif according to the flag extra. shownotif rechecks the stored id, posts the
 * notification and stores the new id, so later messages need ever larger ids to appear.
 */
package com.mellaren.psvgcmlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GCMIntentService extends GCMBaseIntentService {

	static final String LOG_TAG = "psvgcmlib";

	NotificationManager nm;
	
	private int myapp_icon;
	private String blank_title;
	
	/**
	 * The sender id comes from the static field that psvGCMBroadcastReceiver fills from
	 * preferences, so the receiver must have run before this service is constructed.
	 */
	public GCMIntentService() {
		super(psvGCMBroadcastReceiver.SENDER_ID);
		Log.d(LOG_TAG, "GCMIntentService.init ok");
	}

	@Override
	protected void onRegistered(Context ctxt, String regId) {
		Log.d(LOG_TAG, "GCMIntentService.onRegistered ok " + regId);
		
	}
	
	@Override
	protected void onUnregistered(Context ctxt, String regId) {
		Log.d(LOG_TAG, "GCMIntentService.onUnregistered ok " + regId);
	}
	
	@Override
	protected void onMessage(Context ctxt, final Intent message) {
		Log.d(LOG_TAG, "GCMIntentService.onMessage ok ");
		new Thread(new Runnable() { 
			public void run() {
				Bundle extras = message.getExtras();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				int lastnotif=1;
				// A missing or non-numeric value leaves 1, so on first use a message needs a
				// notifid of at least 2 to be shown.
				try {lastnotif= new Integer(sp.getString("lastnotifid", "1"));} catch (Exception e) {}
				// This is the icon resource id stored by GCMStartInit, falling back to 0 when it
				// is absent or non-numeric; shownotif reads the field later.
				try {myapp_icon= new Integer(sp.getString("myapp_icon", ""));} catch (Exception e) {myapp_icon=0;}
				blank_title=sp.getString("blank_title", "");
				String title;
				String text;
				String url;
				String version;
				String gameid_package;
				int notifid;
				Uri address = Uri.parse("");
		        DateFormat mydate=new SimpleDateFormat("dd/MM/yy H:mm:ss", Locale.US);
		        // The pattern's H field gives one or two hour digits: a 9 o'clock time is 16 chars
		        // and substring(9,10) gives 9, a 17 o'clock time is 17 chars and substring(9,11)
		        // gives 17.
		        String datestr = mydate.format(new Date());
		        // extract the hour from the formatted date/time
		        if (datestr.length()==17) datestr = datestr.substring(9,11); else datestr = datestr.substring(9,10);
		        int hour=17;
		        try {hour= new Integer(datestr);} catch (Exception e) {}
                boolean mycontrol;
                // orari invio 17/21
                mycontrol=false;
                if (hour>20) mycontrol=true;
                if (hour<16) mycontrol=true;
                if (mycontrol==true) {
                	// It sleeps whole hours to reach the window: at hour 9 it waits 17-9=8 hours,
                	// and at hour 22 it waits 42-22=20 hours, landing at 18 the next day; hours 16
                	// to 20 send at once.
                	long sleep=0;
                	if (hour<16) {sleep=17-hour;
                	} else {sleep=42-hour;
                	}
					// sleep is a long, so the millisecond product does not overflow int.
					try {Thread.sleep(sleep*60*60*1000);} catch (Exception e) {}
                }
				notifid=0;
				// A missing or non-numeric notifid leaves 0, which the check below rejects.
				try {notifid= new Integer(extras.getString("notifid").toString());} catch (Exception e) {}
				if ((notifid>0) & (lastnotif<notifid)) {
					title = extras.getString("title").toString();
					text = extras.getString("text").toString();
					url = extras.getString("url").toString();
					version = extras.getString("version").toString();
					gameid_package = extras.getString("gameid_package").toString();
					if (text.length()<=0) text="";
					if (url.length()>0) {
						// variabile URL web
						if (url.length()>7) {
							if ( (url.substring(0, 7).equals("http://")) | (url.substring(0, 8).equals("https://")) | (url.substring(0, 8).equals("market:/")) ) {
								address = Uri.parse(url);
							} else {
								address = Uri.parse("http://" + url);	
							}
						} else {
							address = Uri.parse("http://" + url);							
						}
					}
					
					Intent go_app;
					if (url.length()>0) {
						go_app = new Intent(Intent.ACTION_VIEW,address);
					} else {
						// Without a URL, the gameid_package extra is used as the intent action.
						go_app = new Intent(gameid_package);
					}
					
					int flag=0;
					try {flag=new Integer(extras.getString("flag").toString());} catch (Exception e) {} 
					
		    		// A missing, unparsable or unknown flag, including 0, shows nothing.
		    		switch (flag) {
	    			case 1:
	    				// flag=1 version!=current version
	    	    		String current_version="";
	    	    		try {
	    	    			current_version=getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    	    		} catch (Exception e) {}
	    	    		// If the installed version cannot be read, it stays empty, so any
	    	    		// non-empty version extra passes.
	    	    		if (version.equals(current_version)==false) {
		    				shownotif(title, text, url, gameid_package, notifid, go_app );
	    	    		}
	    				break;
	    			case 2:
	    				// flag=2 unconditional
	    				shownotif(title, text, url, gameid_package, notifid, go_app );
	    				break;
	    			case 3:
	    				shownotif(title, text, url, gameid_package, notifid, go_app );
	    				break;
	    			case 4:
	    				shownotif(title, text, url, gameid_package, notifid, go_app );
	    				break;
		    		}
				}
			}
		}).start();
	}

	/**
	 * It rereads the stored id because the calling thread may have slept for hours, during which a
	 * message with a higher id could have been shown; a stale id is then dropped.
	 */
	void shownotif(String title, String text, String url, String gameid_package, int notifid, Intent go_app ) {
		Log.d(LOG_TAG, "GCMIntentService.shownotif ok ");
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int lastnotif=1;
		try {lastnotif= new Integer(sp.getString("lastnotifid", "1"));} catch (Exception e) {}
		
		if ((notifid>0) & (lastnotif<notifid)) {
			nm= (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// An empty title falls back to blank_title, which onMessage loaded into the field
			// before calling here.
			if (title.length()==0) title=blank_title;
			// barra notifiche
			Notification notif = new Notification(myapp_icon, title, System.currentTimeMillis());
			// evento di apertura
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, go_app, 0);
			// messaggio notifiche
			notif.setLatestEventInfo(getApplicationContext(), title, text, pIntent);
			// notifica eliminabile
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
	    	// notifica con audio
			notif.defaults |= Notification.DEFAULT_SOUND;
	    	// notifica con vibrazione
			notif.defaults |= Notification.DEFAULT_VIBRATE;
			// aggiornamento notifica
			if (lastnotif<notifid) {SharedPreferences.Editor ed = sp.edit();ed.putString("lastnotifid", ""+ notifid);ed.commit();}
			// invio notifica
			nm.notify(notifid, notif);		
		}		
	}

	@Override
	protected void onError(Context ctxt, String errorMsg) {
		Log.d(LOG_TAG, "GCMIntentService.onError ");
		
	}
	@Override
	protected boolean onRecoverableError(Context ctxt, String errorMsg) {
		Log.d(LOG_TAG, "GCMIntentService.onRecoverableError ");
		// Returning true tells the GCM base service to keep retrying.
		return(true);
	}
}
