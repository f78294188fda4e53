/*
 * Collects name, phone and age, validates them and submits them as query parameters by loading
 * registerUrl in an embedded WebView. A passing submit also stores name and age in the "MyPref"
 * preferences and sets registrationResult. RegistrationWebViewClient.onPageFinished reads that
 * value once a page loads: 1 writes Valid=7 and returns to Splashscreen, while 0 opens
 * MainActivity directly. Splashscreen reads the same "MyPref" Valid key when choosing its next
 * screen.
 */
package com.alberia.onlineshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Registration extends Activity {
	/**
	 * When this is "yes" the phone format is not checked; any other value adds the phone rule in
	 * the second branch.
	 */
	String validationEnabled = "yes";
	int minNameLength = 3;
	int minAge = 18;
	int phoneLength = 8;
	char phonePrefix = '9';
	String adminKeyword = "admin";

	private WebView webView;
	/**
	 * Set to 0 or 1 by a successful submit and read by onPageFinished; as an int field it starts
	 * at 0.
	 */
	int registrationResult;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText ageInput;
	private Button submitButton;
	String registerUrl = "null";
	String welcomeMessage = "Selamat Datang di Example Store";
	String networkErrorMessage = "Error dengan koneksi Internet anda! Coba ulang sebentar lagi.";
	String underageMessage = "Under age are not allowed to register";
	String invalidAgeMessage = "Masukan umur yang valid";
	String invalidNameMessage = "Masukan nama yang benar";
	String invalidPhoneMessage = "Masukan nomor telpon atau handphone anda";
	String incompleteInfoMessage = "Masukan informasi yang lengkap";
	String loadingMessage = "Loading...";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		nameInput = findViewById(R.id.editText1);
		phoneInput = findViewById(R.id.editText2);
		ageInput = findViewById(R.id.editText3);
		submitButton = findViewById(R.id.button1);
		webView = findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new RegistrationWebViewClient());
		setupSubmitButton();
	}

	public void setupSubmitButton() {

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String customerName = nameInput.getText().toString();
				final String customerPhone = phoneInput.getText().toString();
				final String customerAge = ageInput.getText().toString();
				if (validationEnabled == "yes") {
					if (customerName.matches("") || customerPhone.matches("")
							|| customerAge.matches("")) {
						showToast(incompleteInfoMessage);
					} else {
						// Age is parsed only when it is one or two digits, otherwise it becomes
						// -1: "25" gives 25, while "abc" or "123" give -1, so parseInt never sees
						// non-digits. The checks then run in order: name length of at least 3, age
						// format, then age of at least 18. The first failure shows its toast, e.g.
						// "Al" fails on the name and "17" on the age.
						int customerAgeInt = customerAge.matches("[0-9]{1,2}") ? Integer.parseInt(customerAge) : -1;
						if (customerName.length() < minNameLength) {
							showToast(invalidNameMessage);
						} else if (customerAge.length() > 2 || customerAgeInt < 0) {
							showToast(invalidAgeMessage);
						} else if (customerAgeInt < minAge) {
							showToast(underageMessage);
						} else {
							submitButton.setText(loadingMessage);
							// Each value is Uri-encoded so spaces or & in a name cannot break the
							// query, e.g. "Ana Lee" is sent as Ana%20Lee.
							webView.loadUrl(registerUrl + "?w=" + Uri.encode(customerPhone)
									+ "&x=" + Uri.encode(customerName) + "&e=" + Uri.encode(customerAge));
							SharedPreferences settings = getApplicationContext()
									.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("SharedSname", customerName);
							editor.putString("SharedSage", customerAge);
							// commit writes synchronously on the UI thread.
							editor.commit();
							// A name containing "admin", case-sensitive, gives 0 and any other
							// name gives 1, which decides where onPageFinished goes.
							if (customerName.contains(adminKeyword)) {
								registrationResult = 0;
							} else {
								registrationResult = 1;
							}
						}// if else
					}// if else
	

				}// if else
				else {
					if (customerName.matches("") || customerPhone.matches("")
							|| customerAge.matches("")) {
						showToast(incompleteInfoMessage);
					} else {
						// Same flow as above plus the phone rule, checked after the name: exactly
						// phoneLength characters starting with phonePrefix. For example "91234567"
						// passes, while "81234567" and "9123" fail. charAt(0) cannot throw because
						// empty fields were rejected first.
						int customerAgeInt = customerAge.matches("[0-9]{1,2}") ? Integer.parseInt(customerAge) : -1;
						if (customerName.length() < minNameLength) {
							showToast(invalidNameMessage);
						} else if (customerPhone.length() != phoneLength
								|| customerPhone.charAt(0) != phonePrefix) {
							showToast(invalidPhoneMessage);
						} else if (customerAge.length() > 2 || customerAgeInt < 0) {
							showToast(invalidAgeMessage);
						} else if (customerAgeInt < minAge) {
							showToast(underageMessage);
						} else {
							submitButton.setText(loadingMessage);
							webView.loadUrl(registerUrl + "?w=" + Uri.encode(customerPhone)
									+ "&x=" + Uri.encode(customerName) + "&e=" + Uri.encode(customerAge));
							SharedPreferences settings = getApplicationContext()
									.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("SharedSname", customerName);
							editor.putString("SharedSage", customerAge);
							editor.commit();
							if (customerName.contains(adminKeyword)) {
								registrationResult = 0;
							} else {
								registrationResult = 1;
							}
						}// if else
					}// if else
	
				}
			}
		});
	}

	public void showToast(String msg) {

		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

			}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}

	private class RegistrationWebViewClient extends WebViewClient {


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every link is loaded in this same WebView.
			webView.loadUrl(url);
			return true;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showToast(networkErrorMessage);
			// A load error returns to Splashscreen, which checks the network again after its
			// delay.
			Intent intent = new Intent(Registration.this, Splashscreen.class);
			startActivity(intent);
			finish();

		}

		@Override
		public void onPageFinished(WebView page, String url) {
			
			// Runs for every page that finishes, so once a submit has set registrationResult the
			// first completed page triggers the next screen.
			if (registrationResult == 1) {
				Toast.makeText(getApplicationContext(), welcomeMessage,
						Toast.LENGTH_LONG).show();
				SharedPreferences settings2 = getApplicationContext()
						.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = settings2.edit();
				// 7 is the value Splashscreen tests first when choosing its next screen.
				editor2.putInt("Valid", 7);
				editor2.commit();
				Intent intent = new Intent(Registration.this, Splashscreen.class);
				startActivity(intent);
				finish();
			} // if-else
			else if (registrationResult == 0) {
				Toast.makeText(getApplicationContext(), "Admin Mode",
						Toast.LENGTH_LONG).show();
				// The 0 case skips the Valid flag and opens MainActivity directly.
				Intent intent = new Intent(Registration.this, MainActivity.class);
				startActivity(intent);
				finish();
			} // if-else
			else {
				showToast("Error code:1");
			}
		}// page finished method ends here

	} // webviewclient ends here

}
