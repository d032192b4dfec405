/*
 * Checks the crash handler that the app installs at launch. crash() starts SplashActivity,
 * requires the default uncaught-exception handler to then be a CrashHandler, and feeds it one
 * exception. The handler is expected to build a JSON report and send it to ApiServer when online.
 * When offline, or when crash_mode is 1, it writes the report to CrashStorage instead. Either way
 * it then passes the same exception on to the earlier default, which installRecordingHandler
 * replaces with a recorder.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import apistub.ApiServer;

import com.testin.agent.utils.CrashStorage;
import com.zenvono.AppTestBase;
import com.zenvono.app.SplashActivity;

public class CrashHandlerTest extends AppTestBase {
	private Thread.UncaughtExceptionHandler before;
	/**
	 * Every throwable the earlier default handler received; crash() requires exactly one, and it
	 * must be the very object it threw.
	 */
	private final List<Throwable> handedOn = new ArrayList<Throwable>();

	@Before
	public void installRecordingHandler() throws Exception {
		before = Thread.getDefaultUncaughtExceptionHandler();
		// Clearing the singleton makes the launch in crash() build and install a fresh
		// CrashHandler. That launch happens after the recorder below is set, so the new handler
		// finds the recorder as the default before it.
		setStatic(CrashHandler.class, "instance", null); // a new process: no crash handled yet
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
	}

	@After
	public void restoreHandler() {
		// Puts back the JVM-wide default, so the CrashHandler installed during the test does not
		// catch exceptions in later test classes.
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	/** Starts the app, which installs the crash handler, and lets it catch an exception. */
	private Throwable crash() {
		launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		Throwable boom = new IllegalStateException("boom");
		handler.uncaughtException(Thread.currentThread(), boom);
		assertEquals(1, handedOn.size());
		assertSame(boom, handedOn.get(0));
		return boom;
	}

	private List<String> stored() throws Exception {
		List<String> texts = new ArrayList<String>();
		File[] files = CrashStorage.dir(app).listFiles();
		// listFiles returns null when the folder does not exist, and the loop condition treats
		// that as no files.
		for (int i = 0; files != null && i < files.length; i++) {
			// With the \A delimiter, next() returns the whole file as one token.
			texts.add(new Scanner(files[i], "UTF-8").useDelimiter("\\A").next());
		}
		return texts;
	}

	/**
	 * The online flag must match the connected value stored in the report, so one check serves
	 * both the sent and the stored report.
	 */
	private static void assertReport(String text, boolean online) throws Exception {
		JSONObject report = new JSONObject(text);
		assertTrue(report.getString("stackTrace").contains("IllegalStateException: boom"));
		assertTrue(new JSONObject(report.getString("deviceInfo")).has("model"));
		assertTrue(new JSONObject(report.getString("memoryInfo")).getLong("maxMemory") > 0);
		assertEquals(online, new JSONObject(report.getString("networkInfo")).getBoolean("connected"));
		assertEquals("zenvono-crash-key", report.getString("appKey"));
	}

	@Test
	public void aCrashIsSentToTheCrashEndpointThenHandedOn() throws Exception {
		crash();
		// Online and in the default mode, exactly one report reaches ApiServer and nothing stays
		// on disk.
		assertEquals(1, ApiServer.crashReports().size());
		assertReport(ApiServer.crashReports().get(0), true);
		assertEquals(0, stored().size());
	}

	@Test
	public void withoutNetworkTheCrashIsStored() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		crash();
		assertEquals(0, ApiServer.crashReports().size());
		assertEquals(1, stored().size());
		assertReport(stored().get(0), false);
	}

	@Test
	public void inCacheModeTheCrashIsStored() throws Exception {
		// crash_mode 1 in the testin_agent preferences makes the handler store the report although
		// the network is up, which is why the stored report still says connected.
		app.getSharedPreferences("testin_agent", Context.MODE_PRIVATE).edit().putInt("crash_mode", 1).commit();
		crash();
		assertEquals(0, ApiServer.crashReports().size());
		assertEquals(1, stored().size());
		assertReport(stored().get(0), true);
	}
}
