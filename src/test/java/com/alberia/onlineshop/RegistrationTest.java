/*
 * Robolectric tests of the Registration form and of the Splashscreen's handling of a stored
 * registration. Each test gets a fresh form from openForm, fills the three fields and presses the
 * button through submit, then checks toasts, the URL the form's WebView loads, values stored in
 * the MyPref preferences and the activity started next. The form's WebViewClient callbacks are
 * called directly to play the server's page finishing or failing.
 */
package com.alberia.onlineshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * The preferences file the app writes; Robolectric gives each test a fresh one, so values
	 * start absent.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	private Registration form;
	private WebView webView;

	@Before
	public void openForm() {
		form = Robolectric.buildActivity(Registration.class).setup().get();
		webView = form.findViewById(R.id.webView1);
	}

	private void submit(String name, String phone, String age) {
		((EditText) form.findViewById(R.id.editText1)).setText(name);
		((EditText) form.findViewById(R.id.editText2)).setText(phone);
		((EditText) form.findViewById(R.id.editText3)).setText(age);
		form.findViewById(R.id.button1).performClick();
	}

	private String startedClass(Activity activity) {
		// Throws NullPointerException when nothing was started, which fails the test.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rejectsIncompleteOrInvalidInput() {
		// Rows are name, phone, age and expected toast: an empty field, the two-letter name Bu,
		// age 125, the non-digit 2a and 12345678901, above Integer.MAX_VALUE, are rejected, and 17
		// is refused as under age.
		String[][] cases = {
				{"", "08123456", "25", "Masukan informasi yang lengkap"},
				{"Bu", "08123456", "25", "Masukan nama yang benar"},
				{"Budi", "08123456", "", "Masukan informasi yang lengkap"},
				{"Budi", "08123456", "125", "Masukan umur yang valid"},
				{"Budi", "08123456", "2a", "Masukan umur yang valid"},
				{"Budi", "08123456", "12345678901", "Masukan umur yang valid"},
				{"Budi", "08123456", "17", "Under age are not allowed to register"}};
		for (String[] c : cases) {
			submit(c[0], c[1], c[2]);
			// The assertion message names the row by name and age when it fails.
			assertEquals(c[0] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		form.validationEnabled = "no"; // the branch with the phone rule
		submit("Budi", "08123456", "25");
		assertEquals("Masukan nomor telpon atau handphone anda", ShadowToast.getTextOfLatestToast());
		// In that branch 08123456 is refused, while 91234567 gets past the phone rule to the age
		// rule.
		submit("Budi", "91234567", "2a");
		assertEquals("Masukan umur yang valid", ShadowToast.getTextOfLatestToast());
		// No rejected submit may load a page or store the name.
		assertNull(shadowOf(webView).getLastLoadedUrl());
		assertNull(prefs.getString("SharedSname", null));
	}

	@Test
	public void validInputIsSubmittedAndSaved() {
		submit("Budi Santoso", "08123456", "25");
		// A valid submit relabels the button while the page loads.
		assertEquals("Loading...", ((Button) form.findViewById(R.id.button1)).getText().toString());
		// The URL begins with the text null, which the form's base address gives here, and carries
		// phone as w, name as x with its space encoded as %20, and age as e.
		assertEquals("null?w=08123456&x=Budi%20Santoso&e=25", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Budi Santoso", prefs.getString("SharedSname", null));
		assertEquals("25", prefs.getString("SharedSage", null));
	}

	@Test
	public void finishedPageWelcomesTheMemberOrTheAdmin() {
		submit("Budi Santoso", "08123456", "25");
		// An ordinary name stores Valid as 7, welcomes the member and returns to the Splashscreen.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "null");
		assertEquals("Selamat Datang di Example Store", ShadowToast.getTextOfLatestToast());
		assertEquals(7, prefs.getInt("Valid", 0));
		assertEquals(Splashscreen.class.getName(), startedClass(form));
		assertTrue(form.isFinishing());

		// A second form in the same test shares the preferences; the name admin toko gets Admin
		// Mode and opens MainActivity directly.
		openForm();
		submit("admin toko", "08123456", "30");
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "null");
		assertEquals("Admin Mode", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), startedClass(form));
		assertTrue(form.isFinishing());
	}

	@Test
	public void loadErrorGoesBackToSplash() {
		submit("Budi Santoso", "08123456", "25");
		// A connection error reported to the form's WebViewClient toasts the network message and
		// opens the Splashscreen.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "down", "null");
		assertEquals("Error dengan koneksi Internet anda! Coba ulang sebentar lagi.", ShadowToast.getTextOfLatestToast());
		assertEquals(Splashscreen.class.getName(), startedClass(form));
	}

	@Test
	public void registeredUserGoesFromSplashToShop() {
		// Valid 7 is the value a finished registration stores above.
		prefs.edit().putInt("Valid", 7).commit();
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		// Moves the looper clock four seconds so delayed work the splash posted within that time
		// runs.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), startedClass(splash));
		assertTrue(splash.isFinishing());
	}
}
