/*
 * Binds the sections of one chat to list rows. Each row shows the section name and loads the
 * section's icon, but only when the chat enables icons and the section has a non-empty icon
 * address.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Chat;

import java.util.List;

/**
 * The sections of a chat: the name of each, and its icon when the chat uses icons.
 */
public class SectionListAdapter extends BaseListAdapter<Chat.Section> {

	/**
	 * Read on every bind for the chat-wide icon setting, so it must not be null.
	 */
	private final Chat mChat;

	public SectionListAdapter(BaseFragmentActivity activity, Chat chat) {
		super(activity);
		mChat = chat;
	}

	public void setData(List<Chat.Section> sectionList) {
		setList(sectionList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.row_section, parent, false);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

		Chat.Section section = getItem(position);
		name.setText(section.getName());

		String iconUrl = section.getIcon();
		// The icon is hidden in the other case because a recycled row may still show an earlier
		// section's icon.
		if (mChat.isIcons() && iconUrl != null && iconUrl.length() > 0) {
			icon.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(iconUrl).into(icon);
		} else {
			icon.setVisibility(View.GONE);
		}

		return convertView;
	}
}
