/*
 * Shows a dialog with a grid of icons, each loaded from its address, and reports the one the user
 * taps. newInstance hands over the icon list and the listener as plain fields. onCreateDialog
 * builds the grid, whose adapter reads that same list. The click handler passes the entry at the
 * tapped position to the listener and then closes the dialog.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.BaseListAdapter;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of icons to choose from. A tap hands the icon's id and address to the listener and
 * closes the dialog.
 */
@SuppressWarnings("deprecation")
public class IconPickerDialogFragment extends DialogFragment {

	public static final String TAG = IconPickerDialogFragment.class.getSimpleName();

	public interface IconPickerDialogListener {
		void onFinishPickerDialog(String id, String address);
	}

	/**
	 * Each entry is {id, address}.
	 */
	private List<String[]> icons;
	private IconPickerDialogListener listener;

	public static IconPickerDialogFragment newInstance(List<String[]> icons, IconPickerDialogListener listener) {
		IconPickerDialogFragment f = new IconPickerDialogFragment();
		// Kept in fields rather than in arguments, so they exist only on this instance.
		f.icons = icons;
		f.listener = listener;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must run before the adapter is built, because the adapter takes this list as its item
		// list.
		if (icons == null)
			icons = new ArrayList<String[]>();

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_icon_picker, null);
		GridView grid = (GridView) view.findViewById(R.id.icon_grid);
		grid.setAdapter(new IconAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Without a listener, a tap only closes the dialog. Entry index 0 is the id and
				// index 1 is the address.
				if (listener != null)
					listener.onFinishPickerDialog(icons.get(position)[0], icons.get(position)[1]);
				dismiss();
			}
		});

		return new AlertDialog.Builder(getActivity())
				.setTitle(Vocabulary.getFromPreferences(getActivity()).get("chat_section_choose_icon_button"))
				.setView(view)
				.create();
	}

	private class IconAdapter extends BaseListAdapter<String[]> {

		IconAdapter() {
			super(getActivity());
			setList(icons);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getActivity());
				// Converts 64 dp to pixels. At density 2.0, each cell is 128 by 128 pixels.
				int size = (int) (64 * getResources().getDisplayMetrics().density);
				imageView.setLayoutParams(new GridView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			// Entry index 1 holds the address to load.
			Picasso.with(getActivity()).load(getItem(position)[1]).into(imageView);

			return imageView;
		}
	}
}
