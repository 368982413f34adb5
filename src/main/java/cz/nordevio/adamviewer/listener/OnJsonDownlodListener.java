package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.MobileApps;

/**
 * Gets the parsed app data, or an error text when the download fails.
 */
public interface OnJsonDownlodListener {

	void onJsonDownload(MobileApps apps);

	void onErrorDownload(String messageRes);
}
