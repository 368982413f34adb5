/*
 * Robolectric tests of the list tabs: pages on tab 0, a modern list with a header on tab 1, a blog
 * on tab 2, and the empty tab 7. They also test search, the banner, and pull-to-refresh with its
 * failure. shown() turns a view tree into the visible texts, with "[image]" for loaded images.
 * rows() applies it to a fresh view of every adapter position, and tapOpens() taps only rows
 * already laid out on screen.
 */
package cz.nordevio.adamviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.fragment.PageDetailFragment;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PageTest extends AppTestBase {

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
	}

	/** The texts a view shows, a loaded image as "[image]". */
	private static String shown(View v) {
		// A hidden view adds nothing, and neither do its children; a child's text follows its
		// parent's order.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof ImageView)
			return ((ImageView) v).getDrawable() != null ? "[image]\n" : "";
		if (!(v instanceof ViewGroup))
			return text(v).trim().isEmpty() ? "" : text(v).trim() + "\n";
		String s = "";
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** What all rows of the list show, made by its adapter. */
	private String rows() {
		ListView lv = list();
		String s = "";
		for (int i = 0; i < lv.getCount(); i++)
			s += shown(lv.getAdapter().getView(i, null, lv));
		return s;
	}

	/** Taps the laid out row that starts with the title, as the list passes a tap on; that page opens. */
	private void tapOpens(String title) {
		waitUntil(() -> text(list()).contains(title));
		ListView lv = list();
		// Child indexes restart at the first visible row, so the list position is the first
		// visible position plus the child index.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (text(lv.getChildAt(i)).startsWith(title + "\n")) {
				lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
				idle();
				assertTrue(screen() instanceof PageDetailFragment);
				assertTrue(text(screen().getView()).startsWith(title + "\n"));
				return;
			}
		// No laid-out row starts with the title.
		fail(title);
	}

	@Test
	public void listShowsThePagesAndATapOpensOne() {
		start();
		waitUntil(() -> text(list()).contains("Spring market"));
		// Each row shows title, subtitle, then date and time.
		assertEquals("Summer opening hours\nWe are open longer from June\n1. 6. 2026 09:00\nNew team member\n"
				+ "Say hello to Martin\n20. 5. 2026 14:30\nSpring market\nLocal food and crafts on the square\n"
				+ "11. 4. 2026 10:15\n", rows());
		tapOpens("New team member");
	}

	@Test
	public void modernListShowsTheFirstPageAsHeaderAndTapsOpenThem() {
		start();
		showTab(1);
		waitUntil(() -> rows().equals("[image]\nProduct of the month\nA handmade ceramic mug\n[image]\nWorkshop for beginners\n"
				+ "Learn the basics in one afternoon\n[image]\nGift cards\nThe easy present\n"));
		// One of the two headers is the first page: the count drops to 1 while a query is typed.
		assertEquals(2, list().getHeaderViewsCount());
		tapOpens("Product of the month");
		// Goes back to the list so a second row can be tapped.
		activity.getFragmentManager().popBackStackImmediate();
		tapOpens("Workshop for beginners");
	}

	@Test
	public void blogShowsEachPagesTitleImageHtmlImagesAndDate() {
		start();
		showTab(2);
		// A blog entry shows its title, image, HTML text with its own images, then date and time.
		waitUntil(() -> rows().equals("How we started\n[image]\nIt all began in a small garage ten years ago.\n[image]\n"
				+ "5. 3. 2026 18:45\nFive tips for a tidy workshop\n[image]\nLabel everything.\n\nClean up every evening.\n"
				+ "[image]\n14. 2. 2026 07:30\n"));
	}

	@Test
	public void emptyTabShowsNoContent() {
		start();
		showTab(7);
		assertEquals("No content\n", text(screen().getView()));
	}

	@Test
	public void searchFiltersByTitleOrSubtitleInAnyCase() {
		start();
		View bar = activity.findViewById(R.id.search_layout);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.action_search_button);
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText search = activity.findViewById(R.id.search_et);
		// The query is matched in any case: "sPRING" finds a title, and "HELLO" later finds a
		// subtitle.
		search.setText("sPRING");
		assertEquals("Spring market\nLocal food and crafts on the square\n11. 4. 2026 10:15\n", rows());
		search.setText("HELLO");
		tapOpens("New team member");
		// modern_list: the header goes while a query is typed and comes back without one
		showTab(1);
		shadowOf(activity).clickMenuItem(R.id.action_search_button);
		search = activity.findViewById(R.id.search_et);
		search.setText("product");
		assertEquals(1, list().getHeaderViewsCount());
		search.setText("");
		assertEquals(2, list().getHeaderViewsCount());
		search.setText("GIFT");
		tapOpens("Gift cards");
	}

	@Test
	public void searchMatchesAPageWithoutTitleByItsSubtitle() throws Exception {
		// Removing this page's title makes its row start with the subtitle, which search still
		// matches.
		serve(json -> json.replace("\"title\": \"Spring market\",", ""));
		start();
		shadowOf(activity).clickMenuItem(R.id.action_search_button);
		((EditText) activity.findViewById(R.id.search_et)).setText("crafts");
		assertEquals("Local food and crafts on the square\n11. 4. 2026 10:15\n", rows());
	}

	@Test
	public void bannerShowsScaledToTheScreenAndOpensItsLink() {
		start();
		ImageView banner = activity.findViewById(R.id.banner);
		waitUntil(() -> banner.getDrawable() != null);
		// The height keeps a 540 to 100 ratio with the screen width, in integer steps: 1080 pixels
		// wide gives 200.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 100 / 540, banner.getLayoutParams().height);
		banner.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/offer", intent.getDataString());
		showTab(1);
		// The banner shows only on the first tab.
		assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
	}

	private static long timers() {
		// java.util.Timer names its threads "Timer-" and a number; counting them shows whether a
		// refresh leaves an extra banner timer running.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void pullToRefreshDownloadsAgainAndKeepsOneBannerTimer() {
		start();
		waitUntil(() -> text(list()).contains("Spring market"));
		long timers = timers();
		Object apps = AdamApp.getInstance().getMobileApps();
		ListAdapter adapter = list().getAdapter();
		PullToRefreshListView pull = activity.findViewById(R.id.list);
		pull(pull);
		assertTrue(pull.isRefreshing());
		waitUntil(() -> !pull.isRefreshing());
		// A refresh replaces both the app data object and the list adapter.
		assertNotSame(apps, AdamApp.getInstance().getMobileApps());
		assertNotSame(adapter, list().getAdapter());
		// An old timer may stop a little later, so the test waits until the count is back.
		waitUntil(() -> timers() <= timers);
	}

	@Test
	public void aFailedRefreshEndsAndSaysSo() throws Exception {
		start();
		waitUntil(() -> text(list()).contains("Spring market"));
		stopServer();
		PullToRefreshListView pull = activity.findViewById(R.id.list);
		pull(pull);
		waitUntil(() -> !pull.isRefreshing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The app data could not be downloaded."));
		// The failed refresh keeps the rows already shown.
		assertTrue(text(list()).contains("Spring market"));
	}
}
