/*
 * Tests of the options menu. They cover the feedback item, which opens a mail, and its absence
 * when the app data has no feedback address. They also cover the logout item, which shows only
 * while client data is stored, and the empty menu when a screen comes back without app data.
 * menu() makes the activity rebuild the menu before each read, so each read reflects the current
 * preferences and data.
 */
package cz.nordevio.adamviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.junit.Test;

public class MenuTest extends AppTestBase {

	private Menu menu() {
		activity.invalidateOptionsMenu();
		idle();
		return shadowOf(activity).getOptionsMenu();
	}

	@Test
	public void feedbackItemOpensAMailToTheAppsAddress() {
		start();
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.action_feedback_button).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_feedback_button);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		// The scheme-specific part of the mailto Uri is the address from the app data.
		assertEquals("feedback@example.com", intent.getData().getSchemeSpecificPart());
	}

	@Test
	public void noFeedbackItemWhenTheAppDefinesNone() throws Exception {
		// The regex drops the first "feedback" key with its value and trailing comma.
		serve(json -> json.replaceFirst("\"feedback\"\\s*:\\s*\"[^\"]*\",", ""));
		start();
		assertFalse(menu().findItem(R.id.action_feedback_button).isVisible());
	}

	@Test
	public void logoutMenuOnlyWithClientDataAndLogoutForgetsIt() {
		start();
		assertNull(menu().findItem(R.id.action_client_logout));
		// The flag is set directly in preferences, and the rebuilt menu then gains the logout
		// item; tapping it clears the flag.
		AppPreferences.setBooleanPreferences(activity, AppPreferences.Pref.CLIENT_DATA, true);
		assertNotNull(menu().findItem(R.id.action_client_logout));
		shadowOf(activity).clickMenuItem(R.id.action_client_logout);
		assertFalse(AppPreferences.getBooleanPreferences(activity, AppPreferences.Pref.CLIENT_DATA));
		assertNull(menu().findItem(R.id.action_client_logout));
	}

	@Test
	public void aScreenRestoredWithoutTheAppDataHasNoMenuYet() throws Exception {
		start();
		// Runs once each for tabs 0, 3, 4 and 5.
		for (int tab : new int[] { 0, 3, 4, 5 }) {
			showTab(tab);
			// The app's process ended while offline: the screen comes back from its saved state
			// without the app data.
			stopServer();
			AdamApp.getInstance().setMobileApps(null);
			// recreate makes a new activity instance from saved state, so the field must be
			// replaced.
			controller.recreate();
			activity = controller.get();
			assertEquals(0, menu().size());
			// Restores the server and data so the next tab starts from a loaded app.
			startServer();
			start();
		}
	}
}
