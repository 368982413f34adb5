/*
 * Shows one image of a photo tab and steps through that tab's images with previous and next
 * buttons. onCreate collects the tab's image contents into imageList, in content order, and takes
 * the start index from the intent. Both click listeners and showPhoto share currentPosition, which
 * showPhoto reads to enable the buttons and to load the image.
 */
package cz.nordevio.adamviewer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.view.Button;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Shows one image of a photo tab, with buttons to the previous and next image of the same tab.
 * Extras: imagePosition (index among the tab's image contents) and tabPosition.
 */
public class PhotoActivity extends BaseFragmentActivity {

	@InjectView(R.id.photo)
	private ImageView photo;
	@InjectView(R.id.photo_previous)
	private Button photoPrevious;
	@InjectView(R.id.photo_next)
	private Button photoNext;

	/**
	 * Holds only the image contents, so an index here counts images, not all contents.
	 */
	private final List<Content> imageList = new ArrayList<Content>();
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		int tabPosition = getIntent().getIntExtra("tabPosition", 0);
		currentPosition = getIntent().getIntExtra("imagePosition", 0);

		MobileApps mobileApps = AdamApp.getInstance().getMobileApps();
		// Without app data the list stays empty, so both buttons end up disabled and no image is
		// loaded.
		if (mobileApps != null) {
			for (Content content : mobileApps.getTabList().get(tabPosition).getContentList()) {
				if (content.getType() == Content.Type.image)
					imageList.add(content);
			}
		}

		photoPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPosition > 0) {
					currentPosition--;
					showPhoto();
				}
			}
		});

		photoNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 5 images the last index is 4, so next stops there. On an empty list, size -
				// 1 is -1 and the check fails.
				if (currentPosition < imageList.size() - 1) {
					currentPosition++;
					showPhoto();
				}
			}
		});

		showPhoto();
	}

	private void showPhoto() {
		photoPrevious.setEnabled(currentPosition > 0);
		photoNext.setEnabled(currentPosition < imageList.size() - 1);

		// Guards a start index from the intent that lies outside the list, such as 7 with 3
		// images. The buttons are still updated, but nothing is loaded.
		if (currentPosition >= 0 && currentPosition < imageList.size())
			Picasso.with(this).load(imageList.get(currentPosition).getImage()).into(photo);
	}
}
