/*
 * Checks in the background whether a newer build is published and, if so, offers it in a dialog.
 * execute runs fetchUpdateInfo off the UI thread, which fetches serverUrl through JsonParser when
 * a network is available. onPostExecute then hands the result to showUpdateDialog on the UI
 * thread. The dialog appears only when the reply has a "data" object whose versionCode is greater
 * than the installed versionCode, and its OK button opens marketURL or, failing that, downloadURL.
 */
package com.alberia.onlineshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker extends AsyncTask {
	/**
	 * Used for connectivity, package info and resources, and it also hosts the dialog.
	 */
	private Context context;
	private String serverUrl ;

	private UpdateChecker() {
	}

	public UpdateChecker(String serverURL, Context context) {
		this.serverUrl = serverURL;     //server URL passing
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object[] ob) {
		// fetchUpdateInfo takes the URL from serverUrl, set in the constructor.
		return fetchUpdateInfo((String[]) ob);  //call method
	}

	@Override
	protected void onPostExecute(Object result) {
		showUpdateDialog((JSONObject) result);     //call method
	}


	protected JSONObject fetchUpdateInfo(String... params)
	{
		// Without a network it returns null, which showUpdateDialog treats as nothing to show.
		if (isNetworkAvailable(context)) {       //if network available

			JsonParser jsonParser = new JsonParser();
			return jsonParser.parse(serverUrl); //parsing json

		}
		else
			return null;
	}

	protected void showUpdateDialog(JSONObject json)
	{
		if(json == null)
			return;

		String messageText = "";
		String versionCode = "";
		String downloadURL = "";
		String marketURL = "";
		String oklabel = "OK";
		String cancellabel = "CANCEL";
		// Stays 1 if the package lookup below throws.
		int currentVersionCode = 1;
		try {
			currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode; //local version code
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		JSONObject jsonObj = null;
		try {
			jsonObj = json.getJSONObject("data");  //nested data object
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(jsonObj == null) //if data object is missing
			return;

		// All keys are read in one try block, so a missing key stops reading there: earlier fields
		// keep their values and later ones keep their defaults. For example, no "marketURL" leaves
		// marketURL, oklabel and cancellabel at "", "OK" and "CANCEL".
		try {
			jsonObj.getString("packageName");  //parsing package name
			versionCode = jsonObj.getString("versionCode");	 // parsing version code
			messageText = jsonObj.getString("message");		 // parse message
			downloadURL = jsonObj.getString("downloadURL");  //parse url
			marketURL = jsonObj.getString("marketURL");
			oklabel = jsonObj.getString("oklabel");
			cancellabel = jsonObj.getString("cancellabel");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty versionCode, as when it or "packageName" is missing, ends here without a
		// dialog.
		if(versionCode.length() < 1)
			return;

		if(oklabel == null || oklabel.length() < 1)
			oklabel = "OK";

		if(cancellabel == null || cancellabel.length() < 1)
			cancellabel = "CANCEL";


		// Compared as integers: server "12" against installed 10 shows the dialog, while "10" does
		// not. A non-numeric value makes parseInt throw NumberFormatException.
		if(currentVersionCode < Integer.parseInt(versionCode)) //update function
		{
			Resources resources = context.getResources();
			Dialog dialog = new Dialog(context);
			dialog .setTitle(resources.getString(R.string.app_name));  //set title

			final String url;
			// marketURL wins when it has at least 3 characters; "" or "ab" falls back to
			// downloadURL.
			if(marketURL.length() >= 3) //if playstore url available
				url = marketURL;
			else
				url = downloadURL;

			// create alert dialog
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(resources.getString(R.string.app_name));
			alertDialogBuilder.setIcon(R.drawable.ic_launcher);
			alertDialogBuilder.setMessage(messageText);

			alertDialogBuilder.setPositiveButton(oklabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							context
									.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
			alertDialogBuilder.setNegativeButton(cancellabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show(); //view dialogue box
		}
	}

	protected boolean isNetworkAvailable(Context context) { //check nw connections using service
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Needs an active network that is both available and connected; getActiveNetworkInfo is
		// asked again for each test.
		if(connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected())
			return true;
		else
			return false;
	}
}
