/*
 * Tests of network failures and late replies. They cover a launch with no server, a form send with
 * no answer, and screens left before their download or send finishes. Each later reply must leave
 * the app showing the tab it moved to. dialogMessage() waits for the first alert, because errors
 * arrive only after background work ends.
 */
package cz.nordevio.adamviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NetworkTest extends AppTestBase {

	private static String dialogMessage() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		stopServer();
		// The activity is built by hand with the server down, so its first download fails.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(dialogMessage().startsWith("The app data could not be downloaded."));
	}

	@Test
	public void aSendWithoutAnAnswerShowsTheNoInternetError() throws Exception {
		start();
		showTab(6);
		// The tab's data is loaded first, so only the submit fails.
		stopServer();
		activity.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("The server cannot be reached. Check your internet connection.", dialogMessage());
	}

	@Test
	public void aScreenLeftBeforeItsDataOrItsSendsReplyArrivesIsHarmless() throws Exception {
		// With icons off, the chat form later sends without picking an icon.
		serve(json -> json.replace("\"icons\": true", "\"icons\": false"));
		start();
		for (int tab : new int[] { 0, 3, 4, 5 }) {
			// A refresh replaces this object, so waiting until it changes shows the download ended
			// after the tab was left.
			Object apps = AdamApp.getInstance().getMobileApps();
			((BaseFragment) showTab(tab)).refreshFragmentContent();
			// The tab is left before the main thread can take the answer.
			activity.getActionBar().selectTab(activity.getActionBar().getTabAt(7));
			activity.getFragmentManager().executePendingTransactions();
			waitUntil(() -> AdamApp.getInstance().getMobileApps() != apps);
			idle();
		}
		// The sends of the voucher form and of a new chat section are answered once both tabs are left.
		List<Runnable> sends = new ArrayList<>();
		// AsyncTasks are only collected here, so both sends stay unanswered until the test runs
		// them after leaving for tab 7.
		ShadowPausedAsyncTask.overrideExecutor(sends::add);
		showTab(6);
		activity.findViewById(R.id.buttonSubmit).performClick();
		showTab(4);
		activity.findViewById(R.id.buttonSetMessageLayoutVisible).performClick();
		((EditText) activity.findViewById(R.id.section_name_et)).setText("Offers");
		activity.findViewById(R.id.submit_button).performClick();
		showTab(7);
		assertEquals(2, sends.size());
		sends.forEach(Runnable::run);
		idle();
		// The late replies must not pull the app off tab 7, the empty tab.
		assertEquals("No content\n", text(screen().getView()));
	}
}
