package cz.nordevio.adamviewer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class PhotoAdapter extends BaseAdapter {

	private final BaseFragmentActivity mActivity;
	private final LayoutInflater mInflater;

	private List<Content> mImageList = new ArrayList<Content>();

	public PhotoAdapter(BaseFragmentActivity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void setData(List<Content> contentList) {
		List<Content> imageList = new ArrayList<Content>();
		for (Content content : contentList) {
			if (content.getType() == Content.Type.image)
				imageList.add(content);
		}
		mImageList = imageList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public Content getItem(int position) {
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null)
			imageView = (ImageView) mInflater.inflate(R.layout.row_photo, parent, false);

		String url = getItem(position).getImage();
		if (url != null)
			Picasso.with(mActivity).load(url).into(imageView);

		return imageView;
	}
}
