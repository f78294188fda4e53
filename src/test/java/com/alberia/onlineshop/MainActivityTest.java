/*
 * Robolectric tests of MainActivity, each building the activity through startMain, which keeps the
 * controller, activity, WebView and its shadow in fields for the test to read. Tests act through
 * WebViewClient callbacks called directly, action-bar menu items chosen by select, and the back
 * key. They check the intents popped by nextStarted, toasts, the loads and reloads the shadow
 * WebView records, and the progress bar. The @Before step must run before startMain, so nothing
 * the activity hands to AsyncTask runs.
 */
package com.alberia.onlineshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The start page MainActivity must load; refresh and share tests also expect it as the last
	 * loaded URL.
	 */
	private static final String HOME = "http://shop.example/?jtpl=1&force=1";
	private static final String NETWORK_ERROR = "Error dengan koneksi Internet anda! Coba ulang sebentar lagi.";
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private WebView webView;
	private ShadowWebView shadowWebView;

	@Before
	public void keepUpdateCheckOffTheNetwork() {
		// Replaces Robolectric's AsyncTask executor with one that drops every task, so nothing the
		// activity starts through AsyncTask runs or touches the network.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
	}

	private void startMain() {
		// setup() runs create, start, post-create, resume and visible in that order.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Runs work the activity posted to the main looper while starting, so it has happened
		// before any assertion.
		ShadowLooper.idleMainLooper();
		webView = main.findViewById(R.id.webView1);
		shadowWebView = shadowOf(webView);
	}

	private void select(int itemId) {
		Toolbar actionBar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
		// Fails the test when the action-bar menu has no item with this id; the item's handler
		// runs within this call.
		assertTrue(actionBar.getMenu().performIdentifierAction(itemId, 0));
	}

	private Intent nextStarted() {
		// Pops the oldest intent the activity started, or gives null when none is queued, so each
		// call sees one new start.
		return shadowOf(main).getNextStartedActivity();
	}

	private int progressVisibility() {
		return main.findViewById(R.id.progressBar1).getVisibility();
	}

	@Test
	public void homePageLoadsWithActionBar() {
		startMain();
		assertEquals(HOME, shadowWebView.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertEquals("MainWebViewClient", shadowWebView.getWebViewClient().getClass().getSimpleName());
		assertTrue(main.getSupportActionBar().isShowing());
		// A zero after masking means FLAG_FULLSCREEN is not set on the window.
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void withoutNetworkGoesBackToSplash() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startMain();
		assertEquals(Splashscreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void linksInsideThePage() {
		startMain();
		WebViewClient client = shadowWebView.getWebViewClient();
		// A tel: link must be claimed, returning true, and turned into an ACTION_DIAL intent with
		// the same data instead of being loaded.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0211234567"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0211234567", dial.getDataString());

		// Once a finished page hides the progress bar, an http link is loaded in the same WebView
		// and shows the bar again until that page finishes.
		client.onPageFinished(webView, HOME);
		assertEquals(View.INVISIBLE, progressVisibility());
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.example/item"));
		assertEquals(View.VISIBLE, progressVisibility());
		assertEquals("https://shop.example/item", shadowWebView.getLastLoadedUrl());
		client.onPageFinished(webView, "https://shop.example/item");
		assertEquals(View.INVISIBLE, progressVisibility());
	}

	@Test
	public void loadErrorToastsAndCloses() {
		startMain();
		shadowWebView.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", HOME);
		assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuPagesLoadInTheWebView() {
		startMain();
		int[] items = {R.id.action_lihatproduk, R.id.action_shoppingcart, R.id.opt_contact, R.id.opt_home, R.id.action_home};
		String[] urls = {"http://shop.example/produk", "http://shop.example/shopping-cart",
				"http://shop.example/menghubungi-kami", HOME, HOME};
		for (int i = 0; i < items.length; i++) {
			// Loading another page before each item keeps the check meaningful for items leading
			// to HOME, which would otherwise already be the last loaded URL.
			webView.loadUrl("http://shop.example/other");
			select(items[i]);
			assertEquals(urls[i], shadowWebView.getLastLoadedUrl());
		}

		webView.loadUrl("http://shop.example/other");
		select(R.id.action_refresh);
		// action_refresh both counts as a reload and leaves HOME as the last loaded URL, although
		// another page was loaded just before.
		assertEquals(1, shadowWebView.getReloadInvocations());
		assertEquals(HOME, shadowWebView.getLastLoadedUrl());
		select(R.id.opt_refresh);
		assertEquals(2, shadowWebView.getReloadInvocations());

		select(R.id.opt_clean);
		assertTrue(shadowWebView.wasClearCacheCalled());
		assertEquals("Cache Cleaned", ShadowToast.getTextOfLatestToast());
		// Cleaning the cache keeps the activity open, unlike opt_exit below.
		assertFalse(main.isFinishing());
		select(R.id.opt_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuOutsideLinksOpenTheBrowser() {
		startMain();
		int[] items = {R.id.opt_googlepage, R.id.opt_facebookpage, R.id.opt_twitterpage, R.id.opt_yahoopage,
				R.id.opt_tokoonline168};
		String[] urls = {"https://plus.google.com/100000000000000000000/",
				"http://www.facebook.com/pages/Example-Store/100000000000000", "https://twitter.com/examplestore",
				"http://groups.yahoo.com/group/examplestore/join", "http://appstore.example"};
		for (int i = 0; i < items.length; i++) {
			select(items[i]);
			Intent view = nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}

		// Joining clears the WebView cache and shows a toast before opening the registration page
		// outside the app.
		select(R.id.opt_jadianggota);
		assertTrue(shadowWebView.wasClearCacheCalled());
		assertEquals("Anda akan diredirect ke website utama kami untuk proses registrasi.",
				ShadowToast.getTextOfLatestToast());
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/menu-login?view=registration", view.getDataString());
	}

	private String sharedText(int itemId) {
		// Expects a chooser titled with the prompt that wraps a text/plain ACTION_SEND, and
		// returns that inner intent's text.
		select(itemId);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("How do you want to share?", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareTellsOfTheAppOnHomeAndOfThePageElsewhere() {
		startMain();
		assertEquals("Coba aplikasi keren OLSHOP ini: https://play.google.com/store/apps/details?id=com.example.shopapp",
				sharedText(R.id.opt_share));
		// Off the home page the text names the current page instead of the app; the last assertion
		// shows action_share leaves HOME as the last loaded URL, so the page is loaded again
		// before that share.
		webView.loadUrl("http://shop.example/produk");
		assertEquals("Check Out link ini: http://shop.example/produk", sharedText(R.id.opt_share));
		webView.loadUrl("http://shop.example/produk");
		assertEquals("Check Out link ini: http://shop.example/produk", sharedText(R.id.action_share));
		assertEquals(HOME, shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesBackInHistory() {
		startMain();
		// With history the back key is consumed and goes back one page; on a URL ending in
		// index.php it finishes the activity even though history remains.
		shadowWebView.setCanGoBack(true);
		webView.loadUrl("http://shop.example/produk");
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowWebView.getGoBackInvocations());
		assertFalse(main.isFinishing());

		webView.loadUrl("http://shop.example/index.php");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyWithoutHistoryAsksBeforeExit() {
		startMain();
		// Without history the back key shows an exit question; idling after each click lets the
		// button's posted handler run before isFinishing is read.
		shadowWebView.setCanGoBack(false);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Example Store", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(main.isFinishing());

		// The second try confirms with the positive button, which finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void bannerAdIsPlacedAndDestroyed() {
		startMain();
		LinearLayout adContainer = main.findViewById(R.id.linearLayout3);
		// The container must hold exactly one child, the banner the activity adds.
		assertEquals(1, adContainer.getChildCount());
		AdView adView = (AdView) adContainer.getChildAt(0);
		// The stub AdView keeps what was set on it only in private fields, so they are read by
		// reflection.
		assertSame(AdSize.SMART_BANNER, ReflectionHelpers.getField(adView, "adSize"));
		assertEquals("ca-app-pub-0000000000000000/0000000000", ReflectionHelpers.getField(adView, "adUnitId"));
		assertNotNull(ReflectionHelpers.getField(adView, "request"));
		// Driving the lifecycle through to destroy must call destroy on the banner.
		controller.pause().stop().destroy();
		assertTrue((Boolean) ReflectionHelpers.getField(adView, "destroyed"));
	}
}
