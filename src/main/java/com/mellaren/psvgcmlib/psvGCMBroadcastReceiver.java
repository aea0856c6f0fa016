/*
 * Routes GCM broadcasts to GCMIntentService by class name, and on each broadcast copies sender_id
 * from the default preferences into the static SENDER_ID that GCMIntentService's constructor
 * reads; an unset preference gives an empty id.
 */
package com.mellaren.psvgcmlib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class psvGCMBroadcastReceiver extends GCMBroadcastReceiver {
	
	static final String LOG_TAG = "psvgcmlib";
    public static String SENDER_ID;

    private static final String SERVICE_NAME = "com.mellaren.psvgcmlib.GCMIntentService";
    
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
		Log.d(LOG_TAG, "getGCMIntentServiceClassName");
		SENDER_ID= PreferenceManager.getDefaultSharedPreferences(context).getString("sender_id", "");
		return(SERVICE_NAME);
    }	
}
