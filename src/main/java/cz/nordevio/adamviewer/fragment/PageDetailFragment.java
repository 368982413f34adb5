/*
 * Shows one page of a tab: the title, the page image at full size when there is one, and then each
 * html or image content as its own view in a vertical layout. showPage finds the page from the tab
 * and page indexes in the arguments and the app data held by AdamApp. It runs when the view is
 * created and on every refresh, and rebuilds the content views each time.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.AdamTextView;
import cz.nordevio.adamviewer.view.TextViewPrimary;

import roboguice.inject.InjectView;

/**
 * Shows one page: its title, its image and its html and image contents in order.
 */
public class PageDetailFragment extends BaseFragment {

	public static final String TAG = PageDetailFragment.class.getSimpleName();

	@InjectView(R.id.detail_title)
	private TextViewPrimary detailTitle;
	@InjectView(R.id.detail_image)
	private ImageView detailImage;
	@InjectView(R.id.detail_content)
	private LinearLayout detailContent;

	/**
	 * The page index is into the tab's page list, the tab index into MobileApps.getTabList().
	 */
	public static PageDetailFragment newInstance(int pagePosition, int tabPosition) {
		PageDetailFragment f = new PageDetailFragment();

		Bundle args = new Bundle();
		args.putInt("pagePosition", pagePosition);
		args.putInt("tabPosition", tabPosition);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.detail_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Placed after super.onViewCreated, so the injected views are set before showPage writes
		// to them.
		showPage();
	}

	@Override
	public void refreshFragmentContent() {
		showPage();
	}

	@SuppressWarnings("deprecation")
	private void showPage() {
		MobileApps mobileApps = getMobileApps();
		// With no app data, nothing is filled in.
		if (mobileApps == null)
			return;

		int tabPosition = getArguments().getInt("tabPosition");
		int pagePosition = getArguments().getInt("pagePosition");
		// Both indexes must be in range for the tab list and the tab's page list.
		Page page = mobileApps.getTabList().get(tabPosition).getPageList().get(pagePosition);

		detailTitle.setText(page.getTitle());

		String image = Utils.getImageUrl(page, Utils.ImageSize.full);
		// Visibility is set in both branches, so a refresh reflects the current page's image
		// state.
		if (image != null) {
			detailImage.setVisibility(View.VISIBLE);
			Picasso.with(getActivity()).load(image).into(detailImage);
		} else {
			detailImage.setVisibility(View.GONE);
		}

		// Clears the views from the previous run, so a refresh does not add the contents a second
		// time.
		detailContent.removeAllViews();
		for (Content content : page.getContentList()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each item gets a 10 dp gap below it. At density 1.5 that is 15 pixels.
			params.setMargins(0, 0, 0, getDpSize(10));

			// Only html and image contents that have a value get a view; any other content is
			// skipped. Views follow the order of the content list.
			if (content.getType() == Content.Type.html && content.getHtml() != null) {
				AdamTextView textView = new AdamTextView(getActivity());
				textView.setText(Html.fromHtml(content.getHtml()));
				detailContent.addView(textView, params);
			} else if (content.getType() == Content.Type.image && content.getImage() != null) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setAdjustViewBounds(true);
				// Adjusting the bounds lets the view's height follow the picture's aspect ratio at
				// full width.
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				detailContent.addView(imageView, params);
				Picasso.with(getActivity()).load(content.getImage()).into(imageView);
			}
		}
	}
}
