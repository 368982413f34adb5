/*
 * Robolectric tests of the form tabs: a contact form on tab 5 and a voucher form on tab 6. They
 * check how each item type is laid out, required-field alerts, the date and time pickers, and what
 * each form shows after a send, including across tab switches. They also check photos picked from
 * the gallery or taken by the camera. row(i) indexes the children of the form's content view,
 * where child 1 of an item row is its input widget. lastAnswer() reads what the server received on
 * the latest send, keyed by item id.
 */
package cz.nordevio.adamviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.util.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.AdamServer;

public class FormTest extends AppTestBase {

	@Test
	public void contactFormShowsEveryItemType() {
		start();
		showTab(5);
		assertEquals("Contact us\nContact us\nTell us what you think. We answer within two days.\nName *\nMessage\n"
				+ "Website\nEmail *\nDate of visit\nTime of visit\nNumber of people\nPhoto\nTopic\nQuestion\n"
				+ "Favourite colour\nRed\nGreen\nBlue\nFields marked * are required.\nSend\n", text(screen().getView()));
		String widgets = "";
		// Item rows start at row 2, after two rows of heading text; rows 2 to 11 are name,
		// message, website, email, date, time, number, photo, topic and colour.
		for (int i = 2; i < 12; i++)
			widgets += row(i).getChildAt(1).getClass().getSimpleName() + " ";
		assertEquals("EditText EditText EditText EditText DropdownButton DropdownButton EditText LinearLayout Spinner RadioGroup ", widgets);
		// The name row lays its label and field side by side, while the message row stacks them.
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(2)).getOrientation());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row(3)).getOrientation());
	}

	@Test
	public void sendShowsTheErrorThenTheMessageAndTheOnlyOnceText() {
		start();
		showTab(5);
		type(2, "Ann");
		send();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Only the name was typed, so the alert names the required email field.
		assertEquals("Missing: Email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(5, "ann@example.com");
		row(6).getChildAt(1).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 1 is the second month; the row shows it as
		// day.month.year with two-digit day and month.
		date.updateDate(2024, 1, 29);
		click(date, AlertDialog.BUTTON_POSITIVE);
		row(7).getChildAt(1).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time row shows the hour unpadded and the minutes padded: 9 and 5 become 9:05.
		time.updateTime(9, 5);
		click(time, AlertDialog.BUTTON_POSITIVE);
		assertTrue(text(content()).contains("Date of visit\n29.02.2024\nTime of visit\n9:05\n"));
		send();
		waitUntil(() -> after().getVisibility() == View.VISIBLE);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Thank you, we received: Name: Ann,"));
		// Answer keys are "i" plus the row index plus one, so the date on row 6 is "i7" and the
		// time on row 7 is "i8"; the date is sent year-month-day.
		assertEquals("2024-02-29 9:05", lastAnswer().get("i7") + " " + lastAnswer().get("i8"));
		assertEquals(View.GONE, content().getVisibility());
		assertEquals(View.GONE, screen().getView().findViewById(R.id.after_send_button).getVisibility());
		// Switching away and back rebuilds the screen, yet the form stays replaced by its
		// after-send page.
		showTab(6);
		showTab(5);
		assertEquals(View.VISIBLE, after().getVisibility());
		assertTrue(page().contains("already sent us your message"));
	}

	@Test
	public void voucherShowsUntilItsButtonLeadsBackToTheForm() {
		start();
		showTab(6);
		type(0, "Ann");
		send();
		waitUntil(() -> after().getVisibility() == View.VISIBLE);
		// The voucher code shows on the after-send page and survives a tab switch.
		assertTrue(page().contains("SPRING-10"));
		showTab(5);
		showTab(6);
		assertTrue(page().contains("SPRING-10"));
		screen().getView().findViewById(R.id.after_send_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to use the voucher now?", shadowOf(ask).getMessage());
		// Declining the question keeps the voucher page.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, after().getVisibility());
		screen().getView().findViewById(R.id.after_send_button).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, after().getVisibility());
		assertEquals(View.VISIBLE, content().getVisibility());
		// Accepting clears the stored voucher and brings the form back, which also survives a tab
		// switch.
		assertEquals("", AppPreferences.getPreferences(activity, AppPreferences.Pref.VOUCHER, 2));
		showTab(5);
		showTab(6);
		assertEquals(View.VISIBLE, content().getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPhotoShowsAndIsSent() throws Exception {
		start();
		showTab(5);
		File file = jpeg(new File(activity.getCacheDir(), "gallery.jpg"));
		Uri uri = Uri.parse("content://gallery/7");
		// The app turns the gallery Uri into a file path through the DATA column of this cursor;
		// any other column gets -1.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			public String getString(int column) {
				return column == 0 ? file.getPath() : null;
			}

			public void close() {
			}
		});
		// Item 1 of the photo chooser is the gallery and starts ACTION_PICK; item 0 is the camera.
		IntentForResult pick = pick(1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("40x20", preview());
		sendComplete();
		// The file sent under "photoi10" (row 9) has the same bytes as the picked file.
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(((File) lastAnswer().get("photoi10")).toPath()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsTurnedByItsExifAndSent() throws Exception {
		start();
		showTab(5);
		IntentForResult shot = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera's EXTRA_OUTPUT Uri is the file the app later reads, so the test writes the
		// 40x20 picture there as the camera would.
		File file = jpeg(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		assertEquals("20x40", preview());
		// After the result, the file on disk is 20x40, so the app rewrites the image turned by its
		// EXIF orientation rather than only turning the preview.
		assertEquals("20x40", size(file));
		sendComplete();
		assertEquals("20x40", size((File) lastAnswer().get("photoi10")));
	}

	private ViewGroup content() {
		return screen().getView().findViewById(R.id.content);
	}

	private ViewGroup row(int i) {
		return (ViewGroup) content().getChildAt(i);
	}

	private View after() {
		return screen().getView().findViewById(R.id.after_send_layout);
	}

	private String page() {
		return shadowOf((WebView) screen().getView().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	/** The photo row's preview size, when it shows. */
	private String preview() {
		ImageView view = row(9).findViewById(R.id.iv1);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return view.getVisibility() == View.VISIBLE ? bitmap.getWidth() + "x" + bitmap.getHeight() : "hidden";
	}

	private void type(int i, String text) {
		((EditText) row(i).getChildAt(1)).setText(text);
	}

	private void send() {
		content().findViewById(R.id.buttonSubmit).performClick();
	}

	private void sendComplete() {
		type(2, "Ann");
		type(5, "ann@example.com");
		send();
		waitUntil(() -> after().getVisibility() == View.VISIBLE);
	}

	private IntentForResult pick(int item) {
		// Opens the photo row's chooser, taps the given item and returns the intent the app
		// started for a result.
		row(9).findViewById(R.id.button1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs posted work so the dialog's result shows in the views.
		idle();
	}

	private static Map<String, Object> lastAnswer() {
		// Answers are kept in arrival order, so the last one belongs to the latest send.
		List<Map<String, Object>> answers = AdamServer.answers();
		return answers.get(answers.size() - 1);
	}

	private static File jpeg(File file) throws Exception {
		// The camera's output folder may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Every test picture is 40 wide and 20 high, so a 20x40 result means it was turned.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static String size(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so the size is that of the stored pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options.outWidth + "x" + options.outHeight;
	}
}
