/*
 * Starts the app data download when created and, once the data arrives, fills the action bar with
 * one tab per entry of the data's tab list, in the same order. Selecting a tab first clears the
 * fragment back stack. It then swaps the container's fragment for the screen that fits the tab's
 * type, passing the tab's index so that screen can find its data again. The tab index is used as
 * an index into the tab list held by AdamApp, so that list must match the tabs added here.
 */
package cz.nordevio.adamviewer.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ClientFragment;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.PhotoFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

/**
 * Downloads the app data, puts its tabs into the action bar and shows the screen of the chosen tab.
 */
public class MainActivity extends BaseFragmentActivity implements OnJsonDownlodListener, ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The answer comes back to this activity through onJsonDownload or onErrorDownload.
		AdamClient.getInstance().getMobileAppsData(AdamApp.getInstance().getUrl(), this);
	}

	@Override
	public void onJsonDownload(MobileApps apps) {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, which shows its screen.
		for (Tab tab : apps.getTabList())
			actionBar.addTab(actionBar.newTab().setText(tab.getName()).setTabListener(this));
	}

	@Override
	public void onErrorDownload(String messageRes) {
		// Shows the given text as it is, with a single button that only closes the dialog.
		new AlertDialog.Builder(this).setMessage(messageRes).setNeutralButton("OK", null).show();
	}

	@Override
	public void onTabSelected(ActionBar.Tab actionBarTab, FragmentTransaction ft) {
		// Positions follow the order of addTab, so the third tab gives 2 and reads entry 2 of the
		// tab list.
		int position = actionBarTab.getPosition();
		// Screens opened from the previous tab are left behind.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		Tab tab = AdamApp.getInstance().getMobileApps().getTabList().get(position);
		// Form tabs open the client screen, and any type not listed here falls through to the page
		// screen.
		switch (tab.getType()) {
			case photo:
				replaceFragment(PhotoFragment.newInstance(position), PhotoFragment.TAG, false);
				break;
			case chat:
				replaceFragment(ChatFragment.newInstance(position), ChatFragment.TAG, false);
				break;
			case form:
				replaceFragment(ClientFragment.newInstance(position), ClientFragment.TAG, false);
				break;
			default:
				replaceFragment(PageFragment.newInstance(position), PageFragment.TAG, false);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * The commit runs asynchronously. With addToBackStack, the tag also names the back stack
	 * entry, so Back returns to the previous fragment. Tab changes pass false, so they never add
	 * entries.
	 */
	public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.container, fragment, tag);
		if (addToBackStack)
			transaction.addToBackStack(tag);
		transaction.commit();
	}
}
