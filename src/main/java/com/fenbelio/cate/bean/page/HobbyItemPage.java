/*
 * Holds one page of hobby items as a list. toString prints that list, or null when no list was
 * set.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.HobbyItemInfo;

import java.util.List;

public class HobbyItemPage {
	private List<HobbyItemInfo> hobbyitem;

	public List<HobbyItemInfo> getHobbyitem() {
		return hobbyitem;
	}

	public void setHobbyitem(List<HobbyItemInfo> hobbyitem) {
		this.hobbyitem = hobbyitem;
	}

	@Override
	public String toString() {
		return "HobbyItemPage{" +
				"hobbyitem=" + hobbyitem +
				'}';
	}
}
