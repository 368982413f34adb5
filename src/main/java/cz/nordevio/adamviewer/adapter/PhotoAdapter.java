/*
 * Feeds a grid with the image contents of a photo tab, one ImageView per cell, and loads each
 * cell's picture from its address.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * The image contents of a photo tab, one grid cell each. Positions count image contents only,
 * as PhotoActivity does.
 */
public class PhotoAdapter extends BaseListAdapter<Content> {

	public PhotoAdapter(BaseFragmentActivity activity) {
		super(activity);
	}

	public void setData(List<Content> contentList) {
		// The filter keeps content order, so position 2 here is the third image. That is the same
		// index PhotoActivity builds from the same content list.
		List<Content> imageList = new ArrayList<Content>();
		for (Content content : contentList) {
			if (content.getType() == Content.Type.image)
				imageList.add(content);
		}
		setList(imageList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null)
			imageView = (ImageView) mInflater.inflate(R.layout.row_photo, parent, false);

		String url = getItem(position).getImage();
		// A content without an address loads nothing into its cell.
		if (url != null)
			Picasso.with(mContext).load(url).into(imageView);

		return imageView;
	}
}
