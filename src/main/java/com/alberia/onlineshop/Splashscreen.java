/*
 * Shows a splash layout for splashDelayMillis (4000 ms). Then, if a network connection is active,
 * it starts the next screen; without one it shows networkErrorMessage. Either way the splash
 * finishes itself. The next screen is chosen once in onCreate: a "MyPref" Valid value of 7,
 * written by Registration, or nextScreenFlag equal to "no" leads to MainActivity; otherwise
 * Registration is shown.
 */
package com.alberia.onlineshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.Toast;

public class Splashscreen extends Activity {
	String networkErrorMessage = "Error dengan koneksi Internet anda! Coba ulang sebentar lagi.";
	// Splash screen timer
	private static int splashDelayMillis = 4000 ; 
	/**
	 * While this stays "no", users without Valid=7 also go to MainActivity, so the Registration
	 * branch is not taken.
	 */
	String nextScreenFlag = "no";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// This is 0 when the key was never written, so a fresh install falls through to the
		// nextScreenFlag test.
		int uvalid = prefs.getInt("Valid", 0);
		if (uvalid == 7) {

			// The Runnable runs on the main thread after splashDelayMillis, and connectivity is
			// checked at that moment rather than in onCreate.
			new Handler().postDelayed(new Runnable() {

				/*
				 * Showing splash screen with a timer. This will be useful when
				 * you want to show case your app logo / company
				 */
				@Override
				public void run() {
					ConnectivityManager info = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			        final NetworkInfo networkInfo = info.getActiveNetworkInfo();
			        if (networkInfo == null || ! networkInfo.isConnected()) {
			        	showToast(networkErrorMessage);
			        	finish();
			        }
					else
			        {
					Intent i = new Intent(Splashscreen.this, MainActivity.class);
					startActivity(i);
				}
					// finish runs on both paths so the splash screen does not stay behind the next
					// activity.
					finish();

				} // run method ends here
			}, splashDelayMillis);
		} // if uvalid
		else if (nextScreenFlag == "no") {
			new Handler().postDelayed(new Runnable() {

				/*
				 * Showing splash screen with a timer. This will be useful when
				 * you want to show case your app logo / company
				 */
				@Override
				public void run() {
					ConnectivityManager info = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			        final NetworkInfo networkInfo = info.getActiveNetworkInfo();
			        if (networkInfo == null || ! networkInfo.isConnected()) {
			        	showToast(networkErrorMessage);
			        	finish();
			        }
					else
			        {
					// This method will be executed once the timer is over
					// Start your app main activity
					Intent i = new Intent(Splashscreen.this, MainActivity.class);
					startActivity(i);
			        }

					finish();

				} // run method ends here
			}, splashDelayMillis);
		} // else if
		else {
			
			// Same timing and network test as above, but the target is Registration.
			new Handler().postDelayed(new Runnable() {

				/*
				 * Showing splash screen with a timer. This will be useful when
				 * you want to show case your app logo / company
				 */
				@Override
				public void run() {
					ConnectivityManager info = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			        final NetworkInfo networkInfo = info.getActiveNetworkInfo();
			        if (networkInfo == null || ! networkInfo.isConnected()) {
			        	showToast(networkErrorMessage);
			        	finish();
			        }
					else
			        {
					// This method will be executed once the timer is over
					// Start the registration screen
					Intent i = new Intent(Splashscreen.this, Registration.class);
					startActivity(i);
			        }

					finish();

				} // run method ends here
			}, splashDelayMillis);
		} // else
	}// on create method ends here

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splashscreen, menu);
		return true;
	}

}
