package com.zenvono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.zenvono.app.SplashActivity;
import com.zenvono.helper.main.MainTabActivity;

/**
 * The app's start (README): launches SplashActivity as the launcher would, lets the app go on by
 * itself, prints each activity that comes up with its visible texts and saves its screen under
 * target/screens/. Run with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
	private int shown = 0;

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, SplashActivity.class.getName());
		Activity activity = launch(SplashActivity.class, launcher);
		show(activity);
		while (!(activity instanceof MainTabActivity)) {
			activity = followApp(activity);
		}
		final Activity main = activity;
		waitUntil("the first list to fill", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listFilled(main.getWindow().getDecorView());
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(main);
	}

	/** Waits for the next activity the app starts by itself, and brings it up. */
	private Activity followApp(final Activity current) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil("the next activity after " + current.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = nextStartedActivity();
				return next[0] != null && next[0].getComponent() != null;
			}
		});
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, next[0]).setup().get();
		show(activity);
		return activity;
	}

	/** Whether a list under the view shows rows of its own, beyond headers and footers. */
	public static boolean listFilled(View view) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			return list.getAdapter() != null
					&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (listFilled(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void show(Activity activity) throws Exception {
		System.out.println("== " + activity.getClass().getName());
		System.out.println("   " + visibleTexts(activity.getWindow().getDecorView()));
		saveScreen(activity, String.format("%02d-%s", ++shown, activity.getClass().getSimpleName()));
	}

	/** Saves a picture of the activity's screen as target/screens/NAME.png (needs native graphics). */
	public static void saveScreen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screen: " + file.getPath());
	}
}
