package cz.nordevio.adamviewer.application;

import android.app.Application;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.MobileApps;

import roboguice.RoboGuice;

/**
 * Holds the downloaded app data for every screen, and the address it comes from.
 */
public class AdamApp extends Application {

	private static AdamApp instance;

	private MobileApps mobileApps;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Views are injected by reflection, without a generated annotation database.
		RoboGuice.setUseAnnotationDatabases(false);
	}

	public static AdamApp getInstance() {
		return instance;
	}

	public MobileApps getMobileApps() {
		return mobileApps;
	}

	public void setMobileApps(MobileApps mobileApps) {
		this.mobileApps = mobileApps;
	}

	public String getUrl() {
		return getString(R.string.app_url);
	}
}
