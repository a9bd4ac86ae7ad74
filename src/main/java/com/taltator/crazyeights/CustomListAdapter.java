/*
 * Serves a fixed set of CustomListItem objects to a list, passing each id, view and enabled
 * request to the item at that position. Both constructors copy the items into the adapter's own
 * list, so later changes to the source array or list do not show here.
 */
package com.taltator.crazyeights;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseAdapter implements ListAdapter {
	
	/**
	 * Positions index this list directly; a position outside it throws IndexOutOfBoundsException.
	 */
	private ArrayList<CustomListItem> elements = new ArrayList<CustomListItem>();
	
	public CustomListAdapter(CustomListItem[] data) {
		// fill the input elements
		for (CustomListItem item : data) {
			elements.add(item);
		}
	}
	
	public CustomListAdapter(List<CustomListItem> data) {
        elements.addAll(data);
    }
	
	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return elements.get(position).getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item builds or reuses its own row view and receives position and convertView
		// unchanged.
		return elements.get(position).getView(position, convertView, parent);
	}
	
    @Override
    public boolean isEnabled(int position) {
        return elements.get(position).isEnabled();
    }

}
