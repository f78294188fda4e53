/*
 * Hosts the shop website in a WebView as the main screen. onCreate applies the full-screen setting
 * and starts an UpdateChecker for this package. Only with an active network does it configure the
 * WebView, attach MainWebViewClient, load homeUrl and optionally a banner ad; without one it hands
 * over to Splashscreen and finishes. The options menu and back key then navigate the same WebView.
 * MainWebViewClient keeps http and https links inside it, hides the progress bar when a page
 * finishes and closes the activity on a load error.
 */
package com.alberia.onlineshop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends AppCompatActivity {
	protected ProgressBar progressBar;
	private AdView adView;
	private LinearLayout adContainer;
	private WebView webView;
	/**
	 * Loaded at start and by the home, refresh and share menu items; shareApp also compares the
	 * current URL with it to pick its text.
	 */
	String homeUrl = "http://shop.example/?jtpl=1&force=1";
	String shareTextPrefix = "Check Out link ini: ";
	String networkErrorMessage = "Error dengan koneksi Internet anda! Coba ulang sebentar lagi.";
	/**
	 * The string "null" acts as a marker: while shareText holds it, shareApp builds its text from
	 * the current page instead.
	 */
	String shareText = "null";
	String unusedFlagQ = "yes";
	String fullScreenFlag = "yes";
	/**
	 * onCreate calls loadAd only when this equals "yes" and a network connection is present.
	 */
	String adsEnabled = "yes";
	String unusedFlagT = "yes";
	String contactUrl = "http://shop.example/menghubungi-kami";
	String registrationUrl = "http://shop.example/menu-login?view=registration";
	private int retryLimit = 20;
	private int retryCount = 3;
	private static int optionSelectCount;
	private static boolean legacyFlag;
	private static int legacyCounter;
	private static boolean featureFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full-screen mode toggles the action bar and the window flag
		if (fullScreenFlag == "no") {
			// Reached only when fullScreenFlag is "no"; with the current "yes" the else branch
			// keeps the action bar and clears FLAG_FULLSCREEN.
			getSupportActionBar().hide();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getSupportActionBar().show();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_main);
		webView = findViewById(R.id.webView1);
		progressBar = findViewById(R.id.progressBar1);

		String url = null ;
        try {
            // Builds the version-check URL from this app's own package name; if the lookup throws,
            // url stays null and the null test below skips the update check.
            url = "http://appstore.example//apps/appstore/ver.php?pkg="+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		if ( url!=null ) {
			UpdateChecker checker = new UpdateChecker(url, this);
			// Runs as an AsyncTask, so any update dialog appears later from onPostExecute,
			// independent of the page load below.
			checker.execute(new String[0]);
		}
        ConnectivityManager info = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = info.getActiveNetworkInfo();
        // With no active network the WebView is never configured; Splashscreen takes over and this
        // activity finishes.
        if (networkInfo == null || ! networkInfo.isConnected()) {
            startActivity(new Intent(this,Splashscreen.class));
            finish();
        }
		else {
			configureWebView();
			// Attached before loadUrl so the first page's links and its finish event already go
			// through MainWebViewClient.
			webView.setWebViewClient(new MainWebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl(homeUrl);
			// Runs after loadUrl; it repeats the JavaScript and file access settings and adds DOM
			// storage plus an app cache of 1024*1024*15 = 15,728,640 bytes in the app's cache
			// directory.
			configureWebSettings();
			if (adsEnabled == "yes")	{
				loadAd();
			}
		}
	}

	private void configureWebView()
	{
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().getPluginState();
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	}

	private void configureWebSettings()
	{
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 15);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with WebView history steps one page back; if the current URL contains "index",
		// finish is called as well. Returning true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (webView.getUrl().contains("index"))
			{
				finish();
			}
			webView.goBack();
			return true;
		}
		// exit app handler
		else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back with no history left asks for confirmation: only "Ya" finishes the activity,
			// while "Tidak" just closes the dialog.
			AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
			dialogBox.setTitle("Example Store");
			dialogBox.setIcon(R.drawable.ic_launcher);
			dialogBox.setMessage("Anda yakin mau kembali ke menu utama ?");
			dialogBox.setPositiveButton("Ya", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									finish();

								}// onClick
								});// onPositiveButton

			dialogBox.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Do Nothing
								}
							});// onNegativeButton
			dialogBox.show();
			return true;
		} // exit app handler
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String appGPlusLink = "https://plus.google.com/100000000000000000000/";
		String appFacebookLink = "http://www.facebook.com/pages/Example-Store/100000000000000";
		String appTwitterLink = "https://twitter.com/examplestore";
		String appYahooGroupLink = "http://groups.yahoo.com/group/examplestore/join";
		String developerSiteLink = "http://appstore.example";
		optionSelectCount++;

		switch (item.getItemId()) {
		// The reload is followed straight away by loading homeUrl, so this item ends on the home
		// page.
		case R.id.action_refresh:
			progressBar.setVisibility(View.VISIBLE);
			webView.reload();
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(homeUrl);
			return true;
		case R.id.opt_refresh:
			progressBar.setVisibility(View.VISIBLE);
			webView.reload();
			return true;
        case R.id.opt_clean:
            // Passing true also clears disk-cached files; the current page is not reloaded.
            webView.clearCache(true);
            showToast("Cache Cleaned");
           return true;
		case R.id.opt_home:
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(homeUrl);
			return true;
		case R.id.opt_share:
			shareApp();
			return true;
		case R.id.opt_exit:
			finish();
			return true;
		case R.id.opt_googlepage:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(appGPlusLink)));
			return true;
		case R.id.opt_facebookpage:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(appFacebookLink)));
			return true;
		case R.id.action_home:
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(homeUrl);
			return true;
		case R.id.action_share:
			// shareApp runs first, so its text is built from the page that was showing before the
			// WebView is sent back to homeUrl.
			shareApp();
			progressBar.setVisibility(View.VISIBLE);
			webView.reload();
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(homeUrl);
			return true;
		case R.id.action_lihatproduk:
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl("http://shop.example/produk");
			return true;
		case R.id.action_shoppingcart:
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl("http://shop.example/shopping-cart");
			return true;
		case R.id.opt_twitterpage:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(appTwitterLink)));
			return true;
		case R.id.opt_yahoopage:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(appYahooGroupLink)));
			return true;
		case R.id.opt_contact:
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(contactUrl);
			return true;
		case R.id.opt_jadianggota:
            webView.clearCache(true);
            showToast("Anda akan diredirect ke website utama kami untuk proses registrasi.");
			// Opens registrationUrl in an external app through ACTION_VIEW rather than in the
			// WebView.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(registrationUrl)));
			return true;
		case R.id.opt_tokoonline168:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(developerSiteLink)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true for every URL, so the WebView never navigates on its own: tel: links open the
	 * dialer, http and https are loaded explicitly with the progress bar shown, and any other
	 * scheme is ignored.
	 */
	private class MainWebViewClient extends WebViewClient {


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error shows the long toast and then closes the whole activity, not just the
			// failing page.
			Toast.makeText(getApplicationContext(), networkErrorMessage,
					Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onPageFinished(WebView page, String url) {
			// The only place the progress bar is hidden again; the menu items and link handling
			// above show it before each load.
			progressBar.setVisibility(View.INVISIBLE);
		}

	} // WebViewClient ends here

	/**
	 * Chooses the text in order. A shareText other than "null" is sent after shareTextPrefix.
	 * Otherwise, if the trimmed current URL equals homeUrl ignoring case, a fixed recommendation
	 * with the store link is sent. In every other case the text is shareTextPrefix plus the
	 * current URL, e.g. the prefix followed by the shopping-cart page's URL.
	 */
	private void shareApp() {

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						shareText != "null" ?
						shareTextPrefix + shareText :
						(webView.getUrl().trim()
								.equalsIgnoreCase(homeUrl) ? "Coba aplikasi keren OLSHOP ini: "
								+ "https://play.google.com/store/apps/details?id=com.example.shopapp"
								: shareTextPrefix + webView.getUrl()));
		startActivity(Intent.createChooser(sendIntent,
				"How do you want to share?"));
	}

	/**
	 * Builds the banner in code: a smart-size AdView is appended to the linearLayout3 container
	 * and given a default AdRequest, and it is kept in adView so onDestroy can release it.
	 */
	public void loadAd() {

		// Layout xml reference
		adContainer = findViewById(R.id.linearLayout3);

		// Creating the Ad
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Add the Ad view to the layout
		adContainer.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
	}

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {

		// adView stays null when loadAd never ran, as with no network or ads disabled.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
