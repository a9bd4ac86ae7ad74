/*
 * Contract for a list row that supplies its own view, id and enabled state.
 */
package com.taltator.crazyeights;

import android.view.View;
import android.view.ViewGroup;

public interface CustomListItem {
	
	public View getView(int position, View convertView, ViewGroup parent);
	
	public long getItemId();
	
	public boolean isEnabled();

}
