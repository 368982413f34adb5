/*
 * Binds pages to list rows and reuses each row's child views through a holder kept in the row's
 * tag. setData stores the tab's display and show-time settings along with the list. getView reads
 * both settings on every bind to decide whether the thumbnail and the date appear.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.Utils;

import java.util.List;

/**
 * One row a page: title, subtitle, a thumbnail for the image displays and the date when the tab
 * shows times.
 */
public class PageSearchListAdapter extends BaseListAdapter<Page> {

	/**
	 * Set by setData. Until then both are null, so no thumbnail or date is shown.
	 */
	private Tab.Config.Display mDisplay;
	private Tab.Config.ShowTime mShowTime;

	public PageSearchListAdapter(BaseFragmentActivity activity) {
		super(activity);
	}

	public void setData(List<Page> pageList, Tab.Config.Display display, Tab.Config.ShowTime showTime) {
		mDisplay = display;
		mShowTime = showTime;
		setList(pageList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its child views once and stores them in its tag, and a recycled row
		// takes them back from there.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_page, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Page page = getItem(position);

		holder.title.setText(page.getTitle());
		holder.subtitle.setText(page.getSubtitle());

		// Only the image displays show a thumbnail, and only when the page has an image.
		String url = null;
		if (mDisplay == Tab.Config.Display.image_list || mDisplay == Tab.Config.Display.modern_list)
			url = Utils.getImageUrl(page, Utils.ImageSize.thumb);

		// Visibility is set in both branches because a recycled row may still carry the previous
		// page's state. When no address comes back, the image is hidden.
		if (url != null) {
			holder.image.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(url).into(holder.image);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		String date = page.getDateFromMoreNice();
		// The date needs both the yes setting and a date value; otherwise it is hidden.
		if (mShowTime == Tab.Config.ShowTime.yes && date != null) {
			holder.date.setText(date);
			holder.date.setVisibility(View.VISIBLE);
		} else {
			holder.date.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView image;
		TextView date;
	}
}
