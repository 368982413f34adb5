/*
 * Robolectric tests of the chat tab (tab 4). They cover the section list with its icons, opening a
 * section, the chat tab when tree_section is off, and the add-section form with its icon picker.
 * They also cover server errors and a failed refresh. chat() must run first: it fills the chat
 * field that list(), click() and send() read. dialog() reads whatever alert is showing last, so
 * tests either compare it at once or poll it with waitUntil.
 */
package cz.nordevio.adamviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatSectionFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


public class ChatTest extends AppTestBase {

	/**
	 * Root view of the chat tab, set by chat().
	 */
	private View chat;

	/**
	 * Waiting for the second section's name means the section list has arrived before any test
	 * reads rows from it.
	 */
	private void chat() {
		start();
		chat = ((ChatFragment) showTab(4)).getView();
		waitUntil(() -> text(chat).contains("Questions"));
	}

	/**
	 * The pull-to-refresh widget wraps a ListView, and rows and item clicks belong to that inner
	 * view.
	 */
	private ListView list() {
		return ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
	}

	private void click(int id) {
		chat.findViewById(id).performClick();
		// Runs work posted by the click, such as showing or hiding the form, before the test looks
		// at views.
		idle();
	}

	private String dialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Gives "" when no alert exists or the last one was dismissed, so an exact comparison
		// fails until the expected alert is up.
		return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
	}

	/** Sends the form with a name and, when asked, an icon from the server's picker. */
	private void send(String name, boolean icon) {
		click(R.id.buttonSetMessageLayoutVisible);
		if (icon) {
			click(R.id.icon_choose_button);
			// The picker is a DialogFragment found by its tag, and it is not there at the moment
			// of the click, so the test waits for it.
			waitUntil(() -> activity.getFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG) != null);
			Dialog d = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG)).getDialog();
			GridView grid = d.findViewById(R.id.icon_grid);
			// The picker offers three icons; position 1 is picked, and the added-section test
			// expects its stored icon to end in "/2.png".
			assertEquals(3, grid.getAdapter().getCount());
			grid.performItemClick(null, 1, 1);
			idle();
			assertFalse(d.isShowing());
			ImageView iv = chat.findViewById(R.id.icon_picker_iv);
			assertEquals(View.VISIBLE, iv.getVisibility());
			// The preview turns visible at once, but its image loads later.
			waitUntil(() -> iv.getDrawable() != null);
		}
		((EditText) chat.findViewById(R.id.section_name_et)).setText(name);
		click(R.id.submit_button);
	}

	@Test
	public void chatListsSectionsWithIconsAndATapOpensThatSection() {
		chat();
		assertEquals("General\nQuestions\n", text(list()));
		// Position 2 holds the Questions row, with General at 1, because the inner list counts one
		// view before the sections; the opened screen's title confirms this.
		waitUntil(() -> ((ImageView) list().getChildAt(2).findViewById(R.id.icon)).getDrawable() != null);
		list().performItemClick(null, 2, 0);
		idle();
		assertTrue(screen() instanceof ChatSectionFragment);
		waitUntil(() -> text(screen().getView()).equals("Questions\nMartin\nAsk us anything here.\nEva\nDo you ship abroad?\n"));
	}

	@Test
	public void chatWithoutTreeOpensItsFirstSectionAtOnce() throws Exception {
		// With tree_section false, the tab skips the section list and opens the first section,
		// General.
		serve(json -> json.replace("\"tree_section\": true", "\"tree_section\": false"));
		start();
		showTab(4);
		waitUntil(() -> screen() instanceof ChatSectionFragment);
		waitUntil(() -> text(screen().getView()).startsWith("General\nAnna\nHello everybody!"));
	}

	@Test
	public void addSectionTogglesTheFormAndBackClosesIt() {
		chat();
		View form = chat.findViewById(R.id.new_message_layout);
		click(R.id.buttonSetMessageLayoutVisible);
		assertEquals(View.VISIBLE, form.getVisibility());
		click(R.id.buttonSetMessageLayoutVisible);
		assertEquals(View.GONE, form.getVisibility());
		click(R.id.buttonSetMessageLayoutVisible);
		// Back while the form is open closes the form and keeps the chat screen instead of leaving
		// it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, form.getVisibility());
		assertTrue(screen() instanceof ChatFragment);
	}

	@Test
	public void sendingWithoutAnIconWarnsAndSendsNothing() {
		chat();
		send("Offers", false);
		// The check runs before anything is sent: the form stays open and no section is added.
		assertEquals("Please choose an icon.\nOK\n", dialog());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.submit_button).getVisibility());
	}

	@Test
	public void aNamedSectionWithAnIconIsAddedAndListed() {
		chat();
		send("Offers", true);
		waitUntil(() -> dialog().equals("Section Offers was added.\nOK\n"));
		waitUntil(() -> text(list()).equals("General\nQuestions\nOffers\n"));
		// The new section is third in the stored chat data (index 2) and carries the icon picked
		// at position 1.
		assertTrue(AdamApp.getInstance().getMobileApps().getTabList().get(4).getChat().getSections().get(2).getIcon().endsWith("/2.png"));
		// The next section needs its own icon again.
		send("More offers", false);
		assertEquals("Please choose an icon.\nOK\n", dialog());
	}

	@Test
	public void aChatWithoutIconsHidesThemAndSendsWithoutOne() throws Exception {
		// Once icons are off, rows show no icon, the picker row is hidden, and a section is
		// accepted without one.
		serve(json -> json.replace("\"icons\": true", "\"icons\": false"));
		chat();
		assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.icon).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.icon_picker_layout).getVisibility());
		send("Offers", false);
		waitUntil(() -> dialog().equals("Section Offers was added.\nOK\n"));
	}

	@Test
	public void anEmptyNameShowsTheServersErrorAndAddsNothing() {
		chat();
		send("", true);
		// The name is checked by the server, and its message comes under an "Error" title while
		// the list keeps two sections.
		waitUntil(() -> dialog().equals("Error\nThe section name is empty.\nOK\n"));
		assertEquals("General\nQuestions\n", text(list()));
	}

	@Test
	public void aFailedRefreshEndsAndSaysSo() throws Exception {
		chat();
		// The data loaded first, so only the refresh fails; its indicator must still stop.
		stopServer();
		PullToRefreshListView pull = chat.findViewById(R.id.list);
		pull(pull);
		waitUntil(() -> !pull.isRefreshing());
		assertTrue(dialog().startsWith("The app data could not be downloaded."));
	}
}
