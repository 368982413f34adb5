package cz.nordevio.adamviewer.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.TypedValue;

import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;

import roboguice.fragment.provided.RoboFragment;

/**
 * A screen of one tab. Every screen builds its own options menu from the app data.
 */
public abstract class BaseFragment extends RoboFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public MobileApps getMobileApps() {
		return getAdamApp().getMobileApps();
	}

	public AdamApp getAdamApp() {
		return AdamApp.getInstance();
	}

	public BaseFragmentActivity getBaseActivity() {
		return (BaseFragmentActivity) getActivity();
	}

	/**
	 * Downloads the app data again and shows it.
	 */
	public abstract void refreshFragmentContent();

	/**
	 * Answer of a server request: an error is shown in a dialog.
	 */
	public void onResponse(AdamResponse response) {
		if (response.hasError() && getActivity() != null) {
			new AlertDialog.Builder(getActivity())
					.setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error"))
					.setMessage(response.getError())
					.setNeutralButton("OK", null).show();
		}
	}

	public int getDpSize(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
