/*
 * Starts the app as the launcher would, resolving the MAIN and LAUNCHER activity from the manifest
 * rather than naming it, and follows the start into the shop. The @Before step drops every
 * AsyncTask so background work stays off the network. One test feeds the intent the splash starts
 * into a fresh MainActivity; the other removes the network and checks the splash stops there.
 */
package com.alberia.onlineshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The app's start: the launcher activity, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void keepUpdateCheckOffTheNetwork() {
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
	}

	/**
	 * Resolves the launcher through the package manager so the test follows the manifest; the
	 * intent that builds the activity carries the resolved class name. Idling four seconds lets
	 * delayed work the splash posted run.
	 */
	private Activity startLauncher() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch.setClassName(app, info.activityInfo.name)).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return splash;
	}

	@Test
	public void splashStartsTheShop() throws Exception {
		Activity splash = startLauncher();
		assertTrue(splash instanceof Splashscreen);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building MainActivity from the splash's own intent checks that what it carries still
		// leads to the home page.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		WebView webView = main.findViewById(R.id.webView1);
		assertEquals("http://shop.example/?jtpl=1&force=1", shadowOf(webView).getLastLoadedUrl());
		assertTrue(main.getSupportActionBar().isShowing());
	}

	@Test
	public void splashWithoutNetworkToastsAndFinishes() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity splash = startLauncher();
		assertEquals("Error dengan koneksi Internet anda! Coba ulang sebentar lagi.", ShadowToast.getTextOfLatestToast());
		// Without a network the splash starts nothing.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}
}
