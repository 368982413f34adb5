package cz.nordevio.adamviewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import cz.nordevio.adamviewer.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AdamServer;

/**
 * Starts the server stand-in on the app's address and the app through its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected HttpServer server;
	protected MainActivity activity;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = AdamServer.start(new File("stubs/data"), 8765);
	}

	/**
	 * Stops the server once the image loader has no download in hand: a failed one would wait for
	 * its retry on the test clock, and a later test's same image would wait with it.
	 */
	@After
	public void stopServer() throws Exception {
		Field field = Picasso.class.getDeclaredField("singleton");
		field.setAccessible(true);
		Object picasso = field.get(null);
		if (picasso != null) {
			Object dispatcher = field(picasso, "dispatcher");
			waitUntil(() -> ((Map<?, ?>) field(dispatcher, "hunterMap")).isEmpty());
		}
		server.stop(0);
	}

	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Serves the sample app changed by the given edit of its JSON text instead. */
	protected void serve(UnaryOperator<String> change) throws Exception {
		stopServer();
		Path dir = Files.createTempDirectory("app");
		Path data = Paths.get("stubs/data").toAbsolutePath();
		Files.writeString(dir.resolve("app.json"), change.apply(Files.readString(data.resolve("app.json"))));
		Files.createSymbolicLink(dir.resolve("files"), data.resolve("files"));
		server = AdamServer.start(dir.toFile(), 8765);
	}

	/** Starts the app and waits until the first tab is shown. */
	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitUntil(() -> screen() != null);
		return activity;
	}

	/** Chooses a tab in the action bar and returns its screen. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T showTab(int position) {
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(position));
		idle();
		return (T) screen();
	}

	/** Pulls the list down far enough to refresh it. */
	protected static void pull(PullToRefreshListView list) {
		int[] ys = {10, 40, 50, 400, 400};
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, ys[i], 0));
	}

	protected Fragment screen() {
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main thread, and its clock for what it posts with a delay, until the condition holds,
	 * while background work goes on.
	 */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the shown views under a view, one a line. */
	protected static String text(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(text(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
