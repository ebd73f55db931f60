/*
 * List adapter over a list of theme names, one built-in text row each. Each row's text is the name
 * with the prefix "主题" added.
 */
package com.fenbelio.cate.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.frwe.utils.ListUtils;

import java.util.ArrayList;

/**
 * One row per article theme name, in the theme chooser of WebViewCreateActivity.
 */
public class FoodArticlaThemeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ArrayList<String> themes;

	public FoodArticlaThemeAdapter(LayoutInflater inflater, ArrayList<String> themes) {
		mInflater = inflater;
		this.themes = themes;
	}

	@Override
	public int getCount() {
		// ListUtils.isEmpty decides whether there are any rows at all.
		return ListUtils.isEmpty(themes) ? 0 : themes.size();
	}

	@Override
	public Object getItem(int position) {
		return ListUtils.isEmpty(themes) ? null : themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform one-line layout is inflated only once per row view and reused after
			// that; the text for "1" becomes "主题1".
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText("主题" + themes.get(position));
		return convertView;
	}

}
