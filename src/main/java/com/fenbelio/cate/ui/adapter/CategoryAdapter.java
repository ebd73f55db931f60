/*
 * Joins several child adapters into one list, where each child's rows follow a title row drawn by
 * the subclass. Each category takes its child's count plus one positions. Every lookup walks the
 * categories, subtracting those sizes until the position falls inside one. Title rows use view
 * type 0, and each child's types are shifted past the types of the children before it.
 */
package com.fenbelio.cate.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.fenbelio.cate.bean.item.ListViewCategory;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoryAdapter extends BaseAdapter {
	private List<ListViewCategory> categories = new ArrayList<ListViewCategory>();

	public CategoryAdapter() {
		super();
	}

	public void addCategory(String title, Adapter adapter) {
		if (categories == null) {
			categories = new ArrayList<ListViewCategory>();
		}
		ListViewCategory category = new ListViewCategory();
		category.setmAdapter(adapter);
		category.setmTitle(title);
		categories.add(category);
		this.notifyDataSetChanged();
	}

	protected abstract View getTitleView(String title, int index,
			View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int total = 0;
		if (categories != null) {
			for (ListViewCategory category : this.categories) {
				// Each category adds its rows plus one title row; for example, children of 3 and 2
				// rows give 7.
				total += category.getmAdapter().getCount() + 1;
			}
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		if (categories != null) {
			for (ListViewCategory category : this.categories) {
				// Position 0 within the current category is its title row, which has no item.
				if (position == 0) {
					return null;
				}
				int size = category.getmAdapter().getCount() + 1;
				if (position < size) {
					return category.getmAdapter().getItem(position - 1);
				}
				// With children of 3 and 2 rows, position 4 lands on the second title and position
				// 6 gives the second child's item at index 1.
				position -= size;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		if (categories != null) {
			for (ListViewCategory category : categories) {
				total += category.getmAdapter().getViewTypeCount();
			}
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		if (categories != null) {
			int type = 1;
			for (ListViewCategory category : this.categories) {
				if (position == 0) {
					return 0;
				}
				int size = category.getmAdapter().getCount() + 1;
				if (position < size) {
					return type + category.getmAdapter()
							.getItemViewType(position - 1);
				}
				position -= size;
				// For example, a first child with 2 types uses types 1 and 2, so the next child's
				// types start at 3.
				type += category.getmAdapter().getViewTypeCount();
			}
		}
		// A position past the end gets the type AdapterView ignores.
		return Adapter.IGNORE_ITEM_VIEW_TYPE;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int c = 0;
		for (ListViewCategory category : this.categories) {
			// c counts the categories passed, so getTitleView receives the index of the category
			// whose title is drawn.
			if (position == 0) {
				return getTitleView(category.getmTitle(), c, convertView,
						parent);
			}
			int size = category.getmAdapter().getCount() + 1;
			if (position < size) {
				return category.getmAdapter().getView(position - 1,
						convertView, parent);
			}
			position -= size;
			c++;
		}
		return null;
	}

	public void setCategory(ListViewCategory category) {
		if (categories == null) {
			categories = new ArrayList<ListViewCategory>();
		}
		categories.clear();
		categories.add(category);
		notifyDataSetChanged();
	}

	/**
	 * A null list makes getCount return 0; addCategory and setCategory create a new list.
	 */
	public void clearCategory() {
		categories = null;
		notifyDataSetChanged();
	}
}
