/*
 * Shows the content items of one photo tab from the downloaded app data in a grid, and a tap on a
 * cell opens PhotoActivity at that image. onViewCreated uses app data that is already held or
 * requests a download, and onJsonDownload binds the grid once data is there. The tab position
 * comes from the fragment arguments and is passed on with each tap.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.adapter.PhotoAdapter;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.view.GraphicsHelper;

import roboguice.inject.InjectView;

public class PhotoFragment extends BaseFragment implements OnJsonDownlodListener {

	public static final String TAG = PhotoFragment.class.getSimpleName();
	
	@InjectView(R.id.gridview) private GridView gridView;
			
	
	public static PhotoFragment newInstance(int position) {
		PhotoFragment f = new PhotoFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photo, null);
		
		// Lets onCreateOptionsMenu build the photo menu for this fragment.
		setHasOptionsMenu(true);
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		getArguments().getInt("position");
		
		MobileApps mobileApps = getMobileApps();
		
		if (mobileApps != null) {
			onJsonDownload(mobileApps);
		} else {
			refreshFragmentContent();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// Without app data (a screen restored before its download) the menu stays empty until the
		// data is shown.
		if (getMobileApps() == null)
			return;
		
		// The feedback item is tinted and its visibility is set from whether the app data defines
		// feedback. The push item gets the same tint, taken from the primary font colour of the
		// app's colour scheme.
		inflater.inflate(R.menu.photo, menu);
	
        MenuItem item = menu.findItem(R.id.action_feedback_button);
        // Feedback is offered only when the app data defines it.
        if (getMobileApps().getFeedback() != null) { 
        	item.setVisible(true);
        } else {
        	item.setVisible(false);
        }
                        
        menu.findItem(R.id.action_feedback_button).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_feedback, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));        
        menu.findItem(R.id.action_push_button).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_notification, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
             
        		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void refreshFragmentContent() {
		AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);		
	}
	
	
	
	@Override
	public void onJsonDownload(MobileApps apps) {
		// The data can arrive after the tab was left.
		if (getActivity() == null)
			return;
		final int tabPosition = getArguments().getInt("position");
		
		// A new adapter is set on each load, and the grid's click listener is replaced with it, so
		// a refresh shows the new content list.
		PhotoAdapter adapter = new PhotoAdapter(getBaseActivity());
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PhotoActivity.class);
				// The grid position and the tab position are both sent, so PhotoActivity can find
				// the same image in the same tab's content list.
				intent.putExtra("imagePosition", position);
				intent.putExtra("tabPosition", tabPosition);
				startActivity(intent);
			}
		});
		
		adapter.setData(apps.getTabList().get(tabPosition).getContentList());
	}

	@Override
	public void onErrorDownload(String messageRes) {		
	}
}
