/*
 * Shows the sections of one tab's chat as a pull-to-refresh list and lets the user add a new
 * section with a name and an optional icon. On view creation it uses the cached app data or
 * downloads it through AdamClient, and onJsonDownload stores the data on the application, fills
 * the list from the tab picked by the "position" argument and wires the form through initSending.
 * Choosing an icon requests the icon list; when it arrives in onResponse a picker dialog opens,
 * and the picked id is kept in selectedIconId until the form is sent. Sending runs on a background
 * Task, and on success the form is reset and app data is downloaded again, which runs
 * onJsonDownload once more.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.SectionListAdapter;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.ProgressBar;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Implements both listener interfaces so that download results, errors and the icon picker's
 * result are all delivered back to this fragment.
 */
public class ChatFragment extends BaseFragment implements OnJsonDownlodListener, IconPickerDialogFragment.IconPickerDialogListener {

	public static final String TAG = ChatFragment.class.getSimpleName();
	@InjectView(R.id.new_message_layout)
	private LinearLayout newMessageLayout;
	@InjectView(R.id.buttonSetMessageLayoutVisible)
	private Button buttonSetMessageLayoutVisible;
	@InjectView(R.id.list) private PullToRefreshListView list;
	@InjectView(R.id.progress1)
	private ProgressBar progress;
	@InjectView(R.id.section_name_et)
	private EditText sectionNameEt;
	@InjectView(R.id.submit_button)
	private Button buttonSubmit;
	@InjectView(R.id.icon_choose_button)
	private Button iconChooseButton;
	@InjectView(R.id.icon_picker_iv)
	private ImageView iconPickerIv;
	@InjectView(R.id.icon_picker_layout)
	private ViewGroup iconPickerLayout;

	/**
	 * The position is stored in the arguments rather than a field so that it is kept when the
	 * fragment is recreated; onJsonDownload uses it as the index into apps.getTabList().
	 */
	public static ChatFragment newInstance(int position) {
		ChatFragment chatFragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		chatFragment.setArguments(bundle);
		return chatFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout attributes are not
		// resolved against the container.
		return inflater.inflate(R.layout.fragment_chat, null);
	}

	/**
	 * Texts come from the Vocabulary saved in preferences, so this must run after the injected
	 * views exist, which is why onViewCreated calls it last.
	 */
	void setLanguage(){
		Vocabulary vocab = Vocabulary.getFromPreferences(getActivity());
		sectionNameEt.setHint(vocab.get("chat_section_name"));
		iconChooseButton.setText(vocab.get("chat_section_choose_icon_button"));
		buttonSubmit.setText(vocab.get("chat_send_message"));
		buttonSetMessageLayoutVisible.setText(vocab.get("chat_add_section"));
	}

	/**
	 * Kept as a field because it is installed on the fragment's root view, and a section click
	 * removes it again before navigating away.
	 */
	private View.OnKeyListener onKeyListener;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Back key closes the new section form first if it is open
		onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d("test","listener chatfragment");
                        if (newMessageLayout.getVisibility() == View.VISIBLE) {
                            newMessageLayout.setVisibility(View.GONE);
                            return true;
                        }
                }
                return false;
            };
        };
		// The root view must be focusable in touch mode and hold focus, otherwise key events such
		// as Back never reach the listener set on it.
		getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(onKeyListener);



		// With cached data onJsonDownload runs synchronously here, so the list and the form are
		// set up before setLanguage runs.
		if (getMobileApps() == null) {
			AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
		} else {
			onJsonDownload(getMobileApps());
		}

		// A pull downloads the data again; onJsonDownload or onErrorDownload then calls
		// onRefreshComplete, which stops the refresh indicator.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ChatFragment.this);
			}
		});

		setLanguage();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// Without app data (a screen restored before its download) the menu stays empty until the
		// data is shown.
		if (getMobileApps() == null)
			return;

		Vocabulary vocab = Vocabulary.getFromPreferences(getActivity());
		// When client data is stored the menu variant with a logout entry is used, and its page
		// icon is tinted with the primary font colour.
		if (AppPreferences.getBooleanPreferences(getActivity(), AppPreferences.Pref.CLIENT_DATA)) {
			inflater.inflate(R.menu.notification_feedback_logout, menu);
			menu.findItem(R.id.action_menu_page).setIcon(
					GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_menu, AdamApp.getInstance().
							getMobileApps().getConfig().getColorSchema().getFontPrimary()));
			menu.findItem(R.id.action_client_logout).setTitle(vocab.get("other_logout"));
		} else {
			inflater.inflate(R.menu.notification_feedback, menu);
		}

		MenuItem feedback = menu.findItem(R.id.action_feedback_button);
		// The feedback entry is shown only when the app data defines feedback.
		if (getMobileApps().getFeedback() != null) {
			feedback.setVisible(true);
		} else {
			feedback.setVisible(false);
		}

		menu.findItem(R.id.action_feedback_button).setTitle(vocab.get("other_action_feedback")).setIcon(
				GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_feedback,
						AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));

		menu.findItem(R.id.action_push_button).setTitle(vocab.get("push_list")).setIcon(
				GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_notification,
						AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));

		// Adds a submenu with item id 0, order 2 and a fixed title next to the inflated entries.
		SubMenu submenu = menu.addSubMenu(0, 0, 2, "Form 2");
		submenu.setIcon(R.drawable.icon_logout);

		super.onCreateOptionsMenu(menu, inflater);
	}

	void testSubmenu() {

	}

	@Override
	public void refreshFragmentContent() {
		// The title-bar progress indicator stays on until onJsonDownload or onErrorDownload
		// switches it off.
		getActivity().setProgressBarIndeterminateVisibility(true);
		AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
	}

	@Override
	public void onJsonDownload(MobileApps apps) {
		// The data can arrive after the tab was left.
		if (getActivity() == null)
			return;

		((AdamApp) getActivity().getApplication()).setMobileApps(apps);

		// The list shows only the chat of the tab at the position passed to newInstance.
		final int tabPosition = getArguments().getInt("position");
		final Tab tab = apps.getTabList().get(tabPosition);

		SectionListAdapter adapter = new SectionListAdapter(getBaseActivity(), tab.getChat());
		adapter.setData(apps.getTabList().get(tabPosition).getChat().getSections());
		// A chat without tree sections skips this list and replaces the fragment with section 0
		// right away.
		if (!tab.getChat().isTreeSection()) {
			((MainActivity) getActivity()).replaceFragment(ChatSectionFragment.newInstance(0, -1, tabPosition), ChatSectionFragment.TAG, false);

		}
		// The add-section button is hidden when the chat does not let users create sections.
		if (!tab.getChat().isUserSection()) {
			buttonSetMessageLayoutVisible.setVisibility(View.GONE);
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("test","pos "+position);
				// The back key listener is removed before navigating, so this fragment's handler
				// no longer intercepts Back; a tap on the first section arrives as position 1 and
				// opens index 0.
				getView().setOnKeyListener(null);
				// the pull-to-refresh list counts its header as the first row
				((MainActivity) getActivity()).replaceFragment(ChatSectionFragment.newInstance(position-1, -1, tabPosition),
						ChatSectionFragment.TAG, true);

			}
		});

		// Runs on every download; setOnClickListener replaces the earlier handlers, so repeated
		// refreshes do not stack them.
		initSending(tab);

		// Needed after a pull refresh, otherwise the list keeps showing the refreshing state.
		list.onRefreshComplete();
		getActivity().setProgressBarIndeterminateVisibility(false);

		list.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {


				}
				return false;

			}
		});


	}

	@Override
	public void onErrorDownload(String messageRes) {
		// Errors that arrive after the fragment was detached are ignored, like late downloads.
		if (getActivity() == null)
			return;
		list.onRefreshComplete();
		getActivity().setProgressBarIndeterminateVisibility(false);
		new AlertDialog.Builder(getActivity()).setMessage(messageRes).setNeutralButton("OK", null).show();
	}

	/**
	 * Null while no icon has been picked; set by onFinishPickerDialog, checked by the submit
	 * button and cleared after a successful send.
	 */
	String selectedIconId;

	void initSending(final Tab tab) {
		final Vocabulary vocab = Vocabulary.getFromPreferences(getActivity());
		// The click only requests the icon list; the picker dialog is opened later in onResponse
		// when the list arrives.
		iconChooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconChooseButton.setVisibility(View.VISIBLE);
				FormRequest request = new FormRequest();
				AdamClient.getInstance().getIcons(request, ChatFragment.this);
			}
		});

		buttonSetMessageLayoutVisible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles the new-section form; the Back listener in onViewCreated can also close
				// it.
				if (newMessageLayout.getVisibility() == View.GONE) {
					newMessageLayout.setVisibility(View.VISIBLE);
				} else {
					newMessageLayout.setVisibility(View.GONE);
				}
			}
		});
		// Without icons in this chat the picker row is hidden and the submit handler sends a
		// constant icon id instead.
		if (!tab.getChat().isIcons()) {
			iconPickerLayout.setVisibility(View.GONE);
		}

		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sending is blocked only when the chat requires icons and none has been picked.
				if ((selectedIconId == null) && tab.getChat().isIcons()) {
					new AlertDialog.Builder(getActivity()).setMessage(vocab.get("chat_section_choose_icon"))
							.setNeutralButton("OK", null).show();
				} else {
					// Hiding the submit button until onPostExecute restores it prevents a second
					// request while one is running.
					progress.setVisibility(View.VISIBLE);
					buttonSubmit.setVisibility(View.GONE);
					ChatMessageRequest chatMessageRequest = new ChatMessageRequest();
					chatMessageRequest.setId(tab.getChat().getId());
					chatMessageRequest.setKey(tab.getChat().getKey());

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("name", sectionNameEt.getText().toString());
					if (tab.getChat().isIcons()) {
						params.put("icon_id", selectedIconId);
					} else {
						// The constant "1" is sent so the icon_id field is present even when the
						// chat has no icons.
						params.put("icon_id", "1");
					}

					chatMessageRequest.setParams(params);

					// An AsyncTask instance can be executed only once, so each click creates a new
					// Task.
					Task task = new Task(chatMessageRequest);
					task.execute();
				}
			}
		});


	}


	@Override
	public void onFinishPickerDialog(String id, String name) {
		// The name argument is loaded as the image location by Picasso; on success the drawable is
		// tinted with the primary background colour using SRC_ATOP, which colours only its
		// non-transparent pixels.
		selectedIconId = id;
		iconPickerIv.setVisibility(View.VISIBLE);

		Picasso.with(getActivity()).load(name).into(iconPickerIv, new Callback() {
			@Override
			public void onSuccess() {
				PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter
						(AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary(),
								PorterDuff.Mode.SRC_ATOP);
				iconPickerIv.getDrawable().setColorFilter(porterDuffColorFilter);

			}

			@Override
			public void onError() {

			}
		});
	}

	@Override
	public void onResponse(AdamResponse result) {
		super.onResponse(result);
		// Only error-free replies open the picker, and only while the fragment is still attached.
		if (!result.hasError() && getActivity() != null) {

			for (String[] s : result.getIconsList()) {
				Log.d("test", s[0] + ">" + s[1]);
			}

			// Create an instance of the dialog fragment and show it
			IconPickerDialogFragment dialog = IconPickerDialogFragment.newInstance(result.getIconsList(), this);
			// Makes this fragment the dialog's target, so the dialog can report back to it.
			dialog.setTargetFragment(this, 999);
			dialog.show(getFragmentManager(), IconPickerDialogFragment.TAG);
		}
	}

	/**
	 * Sends the new-section request off the main thread and updates the form with the reply on the
	 * main thread.
	 */
	private class Task extends AsyncTask<String, Void, String> {

		ChatMessageRequest request;

		Task(ChatMessageRequest request) {
			this.request = request;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Returns the raw reply body; a parse or I/O failure falls through to the empty
				// string below.
				return AdamClient.getInstance().sendChatSectionMultipartRequest(request);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An empty reply makes the JSONObject constructor in onPostExecute throw, so jObject
			// stays null there.
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			// The reply can arrive after the tab was left; it is dropped then.
			if (getActivity() == null)
				return;
			final Vocabulary vocab = Vocabulary.getFromPreferences(getActivity());
			// The form's controls are restored and the form is closed whatever the outcome.
			progress.setVisibility(View.GONE);
			buttonSubmit.setVisibility(View.VISIBLE);
			newMessageLayout.setVisibility(View.GONE);
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AdamResponse adamResponse = new AdamResponse(jObject);
			// A non-empty error text is shown in an error dialog and the form keeps its name and
			// icon so the user can retry.
			if (adamResponse.getError() != null && adamResponse.getError().length() > 0) {
				new AlertDialog.Builder(getActivity()).setTitle(vocab.get("other_error")).setMessage(adamResponse.getError())
						.setNeutralButton("OK", null).show();
			} else if (getActivity()!=null)  {
				// On success the picked icon and the name are cleared so the next section starts
				// empty.
				iconPickerIv.setVisibility(View.GONE);
				selectedIconId = null;
				sectionNameEt.setText("");
				Log.d("test", "response.getMessage():"+adamResponse.getMessage());
				// Reloading the app data makes onJsonDownload rebuild the list, so the new section
				// appears.
				AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ChatFragment.this);
				new AlertDialog.Builder(getActivity()).setMessage(adamResponse.getMessage()).setNeutralButton("OK", null).show();
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}


}
