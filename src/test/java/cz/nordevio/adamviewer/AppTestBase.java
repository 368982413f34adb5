package cz.nordevio.adamviewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cz.nordevio.adamviewer.activity.MainActivity;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AdamServer;

/**
 * Starts the server stand-in on the app's address and the app through its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected HttpServer server;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = AdamServer.start(new File("stubs/data"), 8765);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Serves the sample app changed by the given edit of its JSON text instead. */
	protected void serve(UnaryOperator<String> change) throws Exception {
		server.stop(0);
		Path dir = Files.createTempDirectory("app");
		Path data = Paths.get("stubs/data").toAbsolutePath();
		Files.writeString(dir.resolve("app.json"), change.apply(Files.readString(data.resolve("app.json"))));
		Files.createSymbolicLink(dir.resolve("files"), data.resolve("files"));
		server = AdamServer.start(dir.toFile(), 8765);
	}

	/** Starts the app and waits until the first tab is shown. */
	protected MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
