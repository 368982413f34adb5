package cz.nordevio.adamviewer;

import org.junit.Test;

/**
 * Not a test: launches the app against the server stand-in already running on this machine and
 * prints what each tab's screen shows (see the README).
 */
public class ShowApp extends AppTestBase {

	@Override
	public void startServer() {
	}

	@Override
	public void stopServer() {
	}

	@Test
	public void show() throws Exception {
		start();
		for (int i = 0; i < activity.getActionBar().getTabCount(); i++) {
			showTab(i);
			// Lets the screen's own downloads and images arrive.
			for (int n = 0; n < 50; n++) {
				idle();
				Thread.sleep(10);
			}
			System.out.println("== Tab " + activity.getActionBar().getTabAt(i).getText() + ": "
					+ screen().getClass().getSimpleName() + "\n" + text(activity.findViewById(R.id.container)));
		}
	}
}
