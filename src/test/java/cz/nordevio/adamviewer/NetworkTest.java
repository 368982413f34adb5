package cz.nordevio.adamviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import cz.nordevio.adamviewer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NetworkTest extends AppTestBase {

	private static String dialogMessage() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void anUnreachableServerIsReported() {
		server.stop(0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(dialogMessage().startsWith("The app data could not be downloaded."));
	}

	@Test
	public void aSendWithoutAnAnswerShowsTheNoInternetError() {
		start();
		showTab(6);
		server.stop(0);
		activity.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("The server cannot be reached. Check your internet connection.", dialogMessage());
	}
}
