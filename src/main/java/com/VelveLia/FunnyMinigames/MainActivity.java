/*
 * Launcher activity that, on creation, hands the sender id and the app's name to the push
 * library's GCMStartService, asks it for a registration id, and logs that id with the library's
 * time-zone and date-time readings.
 */
package com.VelveLia.FunnyMinigames;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mellaren.psvgcmlib.GCMStartService;

// The launcher activity: it stands where the game's activity would and sets the push library going.
public class MainActivity extends Activity {

	static final String LOG_TAG = "psvgcmlib";
	// the GCM project number of the app: set it to your own
	static final String SENDER_ID = "000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before gcminit. AppStartTest finds sender_id, blank_title and myapp_icon in the
		// default preferences after this start.
		GCMStartService.GCMStartInit(this, SENDER_ID, getString(R.string.app_name));
		String regId = GCMStartService.gcminit(this, SENDER_ID);
		Log.d(LOG_TAG, "MainActivity regId " + regId + " timezone " + GCMStartService.gcmtimezone(this) + " datetime " + GCMStartService.currentdatetime(this));
	}
}
