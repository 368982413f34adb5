package cz.nordevio.adamviewer.base;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.util.AppPreferences;

import roboguice.activity.RoboActivity;

/**
 * Handles the menu items that every screen shows and none of them handles: logout and feedback.
 */
public class BaseFragmentActivity extends RoboActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_client_logout:
				// Forgets the client data; the screens then build the menu without the logout item.
				AppPreferences.setBooleanPreferences(this, AppPreferences.Pref.CLIENT_DATA, false);
				invalidateOptionsMenu();
				return true;
			case R.id.action_feedback_button:
				String address = AdamApp.getInstance().getMobileApps().getFeedback();
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
