/*
 * Starts the app, checks that the first screen is a PageFragment, then waits until its view's text
 * contains "Summer opening hours".
 */
package cz.nordevio.adamviewer;

import static org.junit.Assert.assertTrue;

import cz.nordevio.adamviewer.fragment.PageFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsTheFirstTabOfTheServersApp() {
		start();
		assertTrue(screen() instanceof PageFragment);
		waitUntil(() -> text(screen().getView()).contains("Summer opening hours"));
	}
}
