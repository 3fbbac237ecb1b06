package com.lanverix.commonlib.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter over ready-made row views; the rows keep their identity when they are swapped.
 */
public class EvListAdapter extends BaseAdapter
{
	private final List<View> mViews;

	public EvListAdapter(List<View> views)
	{
		mViews = new ArrayList<View>(views);
	}

	@Override
	public int getCount() { return mViews.size(); }

	@Override
	public Object getItem(int position) { return mViews.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	// The rows are fixed views, so the list must not recycle them for other positions.
	@Override
	public int getItemViewType(int position) { return AdapterView.ITEM_VIEW_TYPE_IGNORE; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { return mViews.get(position); }

	public void swapView(int indexFrom, int indexTo)
	{
		Collections.swap(mViews, indexFrom, indexTo);
	}

	public int indexOf(View view) { return mViews.indexOf(view); }
}
