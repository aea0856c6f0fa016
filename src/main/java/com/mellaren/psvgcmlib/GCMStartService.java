/*
 * Static setup helpers for the host app. GCMStartInit writes sender_id, blank_title and the
 * app_icon drawable id to the default preferences, where the receiver and intent service read them
 * later, so it should run before registration. The other methods register with GCM and report
 * local time values.
 */
package com.mellaren.psvgcmlib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GCMStartService extends Application {
	
	static final String LOG_TAG = "psvgcmlib";
	
	public static void GCMStartInit(Context ctxt, String sender_id, String blank_title) {

		int myapp_icon;
		myapp_icon=ctxt.getResources().getIdentifier("app_icon", "drawable", ctxt.getPackageName());
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctxt);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("sender_id", sender_id);
		ed.putString("blank_title", blank_title);
		ed.putString("myapp_icon",""+myapp_icon);
		ed.commit();
		Log.d(LOG_TAG, "GCMStartInit.ok");
	}
	
    public static String gcminit(Context ctxt, String sender_id) {
        try {
            GCMRegistrar.checkDevice(ctxt);
        } catch (Exception e) {
            Log.d(LOG_TAG,"gcminit.check Failure");
        }

        // When no id is stored, register runs and the empty id is returned; the new id arrives
        // later through onRegistered.
        String regId = GCMRegistrar.getRegistrationId(ctxt);

        if (regId.length()==0) {
            GCMRegistrar.register(ctxt, sender_id);
            Log.d(LOG_TAG,"gcminit.register ok");
        }
        Log.d(LOG_TAG,"gcminit.ok");
		return(regId);
    }

    public static int gcmtimezone(Context ctxt) {
        TimeZone tz; 
        int timeoffset;
        tz= TimeZone.getDefault();
        // The offset includes daylight saving and is truncated to whole hours, so +5:30 gives 5.
        timeoffset=tz.getOffset(System.currentTimeMillis()) / 3600000;
        Log.d(LOG_TAG,"gcmtimezone.ok");
        return(timeoffset);
    }

    public static String currentdatetime(Context ctxt) {
        DateFormat mydate=new SimpleDateFormat("dd/MM/yy H:mm:ss", Locale.US);
        String datestr = mydate.format(new Date());
        // It reorders dd/MM/yy H:mm:ss into 20yy-MM-dd H:mm:ss, putting the two-digit year in the
        // 2000s.
        datestr="20" + datestr.substring(6, 8) + "-" + datestr.substring(3, 5) + "-" + datestr.substring(0, 2) + " " + datestr.substring(9, datestr.length());
        if (datestr.length()>19) datestr=datestr.substring(0, datestr.length()-3);
        Log.d(LOG_TAG,"currentdatetime.ok");
        return(datestr);
    }

}
