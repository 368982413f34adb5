/*
 * Base for the list adapters. It keeps the item list and answers count, item and id from it, and
 * leaves getView to the subclass.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items, one row each; the subclass makes the row.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	protected final LayoutInflater mInflater;

	/**
	 * Starts empty, so getCount works before setList is called.
	 */
	private List<T> mList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	protected void setList(List<T> list) {
		// The given list is kept by reference, not copied, and the attached view is told to
		// redraw.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
}
