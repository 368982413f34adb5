/*
 * Shows one section of a tab's chat: the section's name as a title and its messages in a list.
 * newInstance stores the indexes in the arguments, and showSection reads them back and looks the
 * section up in the app data held by AdamApp. It builds a fresh message adapter each time it runs,
 * whether from view creation or from a refresh.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.BaseListAdapter;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.view.TextViewPrimary;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Shows one chat section: its name and its messages.
 */
public class ChatSectionFragment extends BaseFragment {

	public static final String TAG = ChatSectionFragment.class.getSimpleName();

	@InjectView(R.id.section_title)
	private TextViewPrimary sectionTitle;
	@InjectView(R.id.section_messages)
	private ListView sectionMessages;

	/**
	 * The section index is into the chat's sections, the tab index into MobileApps.getTabList().
	 * The middle value is kept as "parent" and not read.
	 */
	public static ChatSectionFragment newInstance(int sectionPosition, int parent, int tabPosition) {
		ChatSectionFragment f = new ChatSectionFragment();

		// Arguments survive fragment recreation, so the indexes are read from them rather than
		// from fields.
		Bundle args = new Bundle();
		args.putInt("sectionPosition", sectionPosition);
		args.putInt("parent", parent);
		args.putInt("tabPosition", tabPosition);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.section_chat, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated, which fills the injected view fields that showSection
		// writes to.
		showSection();
	}

	@Override
	public void refreshFragmentContent() {
		showSection();
	}

	private void showSection() {
		MobileApps mobileApps = getMobileApps();
		// Without app data the views keep their layout defaults.
		if (mobileApps == null)
			return;

		int tabPosition = getArguments().getInt("tabPosition");
		int sectionPosition = getArguments().getInt("sectionPosition");
		// tabPosition must index the tab list, and that tab must have a chat.
		List<Chat.Section> sections = mobileApps.getTabList().get(tabPosition).getChat().getSections();

		// A chat without sections opened directly at section 0 shows nothing.
		if (sectionPosition < 0 || sectionPosition >= sections.size())
			return;

		Chat.Section section = sections.get(sectionPosition);
		sectionTitle.setText(section.getName());
		// A new adapter is built on every run, so a refresh shows the section's current messages.
		sectionMessages.setAdapter(new MessageAdapter(section.getMessages()));
	}

	/**
	 * An inner class, so it can use the fragment's activity as its context. It is only built while
	 * the fragment is attached.
	 */
	private class MessageAdapter extends BaseListAdapter<Chat.Message> {

		MessageAdapter(List<Chat.Message> messages) {
			super(getActivity());
			// A section without a message list gets an empty list, so getCount has something to
			// count.
			setList(messages != null ? messages : new ArrayList<Chat.Message>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.row_message, parent, false);

			Chat.Message message = getItem(position);
			((TextView) convertView.findViewById(R.id.author)).setText(message.getAuthor());
			((TextView) convertView.findViewById(R.id.text)).setText(message.getText());

			return convertView;
		}
	}
}
