package cz.nordevio.adamviewer.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

/**
 * The rows of a blog tab. Each BlogItem is one row of its type: a title, a header image, an html
 * content, an image content or a date. The caller decides which rows a page gets.
 */
public class BlogListAdapter extends BaseListAdapter<BlogListAdapter.BlogItem> {

	public BlogListAdapter(BaseFragmentActivity activity) {
		super(activity);
	}

	/**
	 * Display and show time are taken for the same call shape as the page list; the rows come
	 * from the items alone.
	 */
	public void setData(List<BlogItem> itemList, Tab.Config.Display display, Tab.Config.ShowTime showTime) {
		setList(itemList);
	}

	@Override
	public int getViewTypeCount() {
		return BlogItem.Type.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType().ordinal();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogItem item = getItem(position);

		switch (item.getType()) {
			case title:
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.row_blog_title, parent, false);
				((TextView) convertView).setText(item.getTitle());
				break;
			case headerImage:
			case image:
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.row_blog_image, parent, false);
				if (item.getImage() != null)
					Picasso.with(mContext).load(item.getImage()).into((ImageView) convertView);
				break;
			case html:
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.row_blog_html, parent, false);
				((TextView) convertView).setText(item.getHtml() != null ? Html.fromHtml(item.getHtml()) : "");
				break;
			case date:
			default:
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.row_blog_date, parent, false);
				((TextView) convertView).setText(item.getDate());
				break;
		}

		return convertView;
	}

	public static class BlogItem {

		public enum Type {title, headerImage, html, image, date}

		private Type type;
		private String title;
		private String image;
		private String html;
		private String date;

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getHtml() {
			return html;
		}

		public void setHtml(String html) {
			this.html = html;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}
	}
}
