/*
 * Robolectric tests of the photo tab (tab 3) and the photo screen it opens. A tap on a grid cell
 * starts PhotoActivity with the photo and tab positions. The test then builds that activity from
 * the intent and steps through photos with next and previous. shows() tells photos apart by
 * comparing their top-left pixel with COLOURS.
 */
package cz.nordevio.adamviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cz.nordevio.adamviewer.activity.PhotoActivity;

import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhotoTest extends AppTestBase {

	/** The plain colours of photo1..photo5 of the photo tab. */
	private static final int[] COLOURS = { 0xfff2d06d, 0xff750cf2, 0xff56bf67, 0xffbf0920, 0xff6da4f2 };

	/** Whether the view shows image i. */
	private static boolean shows(View view, int i) {
		// Only a decoded bitmap counts, so a drawable still loading returns false and waitUntil
		// keeps polling.
		return ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(0, 0) == COLOURS[i];
	}

	/** Opens the photo tab, checks its grid, taps cell i and opens the photo screen it starts. */
	private PhotoActivity open(int i) {
		start();
		GridView grid = showTab(3).getView().findViewById(R.id.gridview);
		// Waits until all five cells show their own photos in order.
		waitUntil(() -> grid.getChildCount() == 5 && IntStream.range(0, 5).allMatch(n -> shows(grid.getChildAt(n), n)));
		grid.performItemClick(grid.getChildAt(i), i, i);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		// -1 as the default makes a missing extra fail the check.
		assertEquals(i, intent.getIntExtra("imagePosition", -1));
		assertEquals(3, intent.getIntExtra("tabPosition", -1));
		// Robolectric only records started activities, so the test builds the photo screen itself
		// from the recorded intent.
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		waitUntil(() -> shows(photos.findViewById(R.id.photo), i));
		return photos;
	}

	private static void click(PhotoActivity photos, int id, int times) {
		for (int n = 0; n < times; n++)
			photos.findViewById(id).performClick();
	}

	@Test
	public void aTappedPhotoOpensAndMovesToTheNextAndPrevious() {
		PhotoActivity photos = open(2);
		// From photo 2, next gives 3, then two previous give 1.
		click(photos, R.id.photo_next, 1);
		waitUntil(() -> shows(photos.findViewById(R.id.photo), 3));
		click(photos, R.id.photo_previous, 2);
		waitUntil(() -> shows(photos.findViewById(R.id.photo), 1));
	}

	@Test
	public void thePhotoScreenStopsAtTheFirstAndLastPhoto() {
		PhotoActivity photos = open(0);
		assertFalse(photos.findViewById(R.id.photo_previous).isEnabled());
		// At the first photo, previous is disabled and the click changes nothing, so next then
		// gives 1.
		click(photos, R.id.photo_previous, 1);
		click(photos, R.id.photo_next, 1);
		waitUntil(() -> shows(photos.findViewById(R.id.photo), 1));
		// Three clicks reach the last photo, index 4; the fourth changes nothing, and previous
		// then gives 3.
		click(photos, R.id.photo_next, 4);
		assertFalse(photos.findViewById(R.id.photo_next).isEnabled());
		click(photos, R.id.photo_previous, 1);
		waitUntil(() -> shows(photos.findViewById(R.id.photo), 3));
	}
}
