/*
 * Base for every test here. startDevice starts and resets ApiServer, marks external storage
 * mounted, creates the app folders and keeps the Application. releaseApp stops downloads and drops
 * the app's static singletons, so the next test builds them again. The reflection helpers read and
 * write private fields by name. waitUntil advances the main looper in slices, so posted work and
 * the app's own network threads both move forward. The other helpers launch activities, register
 * users, and read toasts, started intents and visible texts.
 */
package com.zenvono;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvono.app.AppUtil;
import com.zenvono.helper.db.DBObserver;
import com.zenvono.helper.db.DBOpenHelper;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.download.DownloadManager;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserBack;
import com.zenvono.helper.user.UserCore;

/**
 * Every test runs against the API server stand-in, on a phone with its storage mounted. The app's
 * own singletons outlive a Robolectric test, so they are let go after each one.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void startDevice() {
		ApiServer.start();
		// reset runs before every test because the tests change ApiServer options, such as the
		// version or a required update, and never undo them.
		ApiServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtil.ensureAppFolders();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void releaseApp() throws Exception {
		// Downloads run on the manager's own executor. Its tasks are stopped and the pool is shut
		// down and awaited for up to 10 seconds, so no download thread is still writing when the
		// next test starts. The field is cleared afterwards even when it was already null.
		Object manager = getStatic(DownloadManager.class, "mInstance");
		if (manager != null) {
			((DownloadManager) manager).stopAllTask();
			ExecutorService downloads = (ExecutorService) getField(manager, "mDownloadExecutor");
			downloads.shutdownNow();
			downloads.awaitTermination(10, TimeUnit.SECONDS);
		}
		setStatic(DownloadManager.class, "mInstance", null);
		// The helper's cached objects and the observer map are dropped, so the next test cannot
		// reach objects tied to this test's database or activities.
		setStatic(DBOperatorHelper.class, "dao", null);
		setStatic(DBOperatorHelper.class, "ob", null);
		((Map<?, ?>) getStatic(DBObserver.class, "operationObs")).clear();
		// The open helper is closed before its singleton is nulled; nulling it first would lose
		// the only reference to a still-open database.
		Object helper = getStatic(DBOpenHelper.class, "instance");
		if (helper != null) {
			((DBOpenHelper) helper).close();
		}
		setStatic(DBOpenHelper.class, "instance", null);
		// The cached game list is static, so rows cached in one test would otherwise answer
		// queries in the next.
		DataCache.games.clear();
		ImageLoader.getInstance().destroy();
	}

	/**
	 * getDeclaredField sees only fields declared by that exact class, not inherited ones, so
	 * getField works only when the owner's runtime class declares the field. setAccessible lets
	 * private fields be used.
	 */
	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	protected static Object getField(Object owner, String name) throws Exception {
		return field(owner.getClass(), name).get(owner);
	}

	/** Runs the main looper, letting its clock and the app's network threads go on, until done. */
	protected static void waitUntil(String what, Callable<Boolean> done) throws Exception {
		// The deadline is 15 seconds of wall time. Each round advances the looper clock by 50 ms,
		// checks done, then sleeps 20 ms of real time so the app's threads can run. For example,
		// 100 rounds move the looper clock 5 seconds but take at least 2 real seconds. If done
		// never turns true, the test fails with a message naming what it waited for.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup carries the activity through create, start and resume and makes it visible, so the
		// returned activity is resumed with its views attached.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Registers the user at the API server stand-in and stores it as the app does after register,
	 * so that the app starts logged in.
	 */
	protected LoginUserMsg registeredUser(String name, String password) {
		// Registers over real HTTP as the app would, then parses the reply into UserBack and
		// stores its recordset and the password through UserCore. Activities launched later
		// therefore find this user logged in.
		String json = HttpUtil.postRequest("http://api.gamehub.example/index.php",
				UserCore.GetRegisterParams(name, password));
		UserBack back = new Gson().fromJson(json, UserBack.class);
		UserCore.getInstance().storeUserInfo2Rsa(app, back.recordset);
		UserCore.getInstance().savePwd(app, password);
		return UserCore.getInstance().getUserInfo(app);
	}

	protected static String latestToast() {
		// The text of the newest toast shown in this test, or null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(latestToast());
			}
		});
	}

	protected Intent nextStartedActivity() {
		// Each call removes and returns the oldest intent the app started, or null when none is
		// left, so polling this consumes intents.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// An invisible or gone view hides its whole subtree, so the method returns before visiting
		// any child. Otherwise texts are collected depth-first, the parent before its children,
		// and empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
