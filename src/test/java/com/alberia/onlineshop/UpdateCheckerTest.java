/*
 * Tests UpdateChecker against a local HttpServer that answers every request with the text in body.
 * Setup builds MainActivity with AsyncTask work discarded, then switches the executor to run tasks
 * at once on the calling thread, so check can execute a checker, idle the main looper to deliver
 * its result and read the latest dialog. Cases cover a newer version, empty labels and market URL,
 * answers that must show nothing, a stopped server and no network.
 */
package com.alberia.onlineshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update check against a real HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	private HttpServer server;
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile.
	 */
	private volatile String body;
	/**
	 * Counts requests the server received; incremented on the server's thread.
	 */
	private volatile int requests;
	private MainActivity main;

	@Before
	public void startServerAndApp() throws Exception {
		// Port 0 lets the system pick a free port, read back in url().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests++;
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the app's own check stays off the network
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// From here on AsyncTask work runs synchronously inside execute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		// The server answers any path under the root alike, so only host and port matter to the
		// reply.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/appstore/ver.php?pkg=" + main.getPackageName();
	}

	private static String update(String versionCode, String marketURL, String oklabel, String cancellabel) {
		return "{\"data\":{\"packageName\":\"com.alberia.onlineshop\",\"versionCode\":\"" + versionCode
				+ "\",\"message\":\"Versi baru tersedia\",\"downloadURL\":\"http://shop.example/app.apk\",\"marketURL\":\""
				+ marketURL + "\",\"oklabel\":\"" + oklabel + "\",\"cancellabel\":\"" + cancellabel + "\"}}";
	}

	private AlertDialog check(String url) {
		new UpdateChecker(url, main).execute(new String[0]);
		ShadowLooper.idleMainLooper();
		// Gives null when no dialog has been shown, which tests use to assert that none appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newerVersionOffersTheMarket() {
		body = update("2", "market://details?id=com.alberia.onlineshop", "Update", "Nanti");
		AlertDialog dialog = check(url());
		assertEquals("Example Store", shadowOf(dialog).getTitle());
		assertEquals("Versi baru tersedia", shadowOf(dialog).getMessage());
		assertEquals("Nanti", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.alberia.onlineshop", view.getDataString());
	}

	@Test
	public void shortMarketUrlFallsBackToDownloadAndEmptyLabelsToDefaults() {
		// An empty marketURL makes the positive button open downloadURL, and empty labels fall
		// back to OK and CANCEL.
		body = update("5", "", "", "");
		AlertDialog dialog = check(url());
		assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Cancelling starts nothing; the same dialog is then read again for its positive button.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://shop.example/app.apk", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void noDialogForSameVersionOrBadAnswer() {
		body = update("2", "market://details?id=com.alberia.onlineshop", "", "");
		check(url()); // a newer version first, so that a later bad answer cannot reuse it
		// Clears the first check's dialog so each null below means no new dialog.
		ShadowAlertDialog.reset();
		// An HTML page, JSON without data, and versionCode 1 must each show no dialog.
		for (String answer : new String[] {"<html>down</html>", "{\"status\":\"ok\"}", update("1", "", "", "")}) {
			body = answer;
			assertNull(answer, check(url()));
		}
		String down = url();
		// With the server stopped the request fails and still no dialog appears.
		server.stop(0);
		assertNull(check(down));
	}

	@Test
	public void noNetworkSkipsTheRequest() {
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		body = update("2", "", "", "");
		assertNull(check(url()));
		// Zero requests show the connectivity check comes before any HTTP call.
		assertEquals(0, requests);
	}
}
