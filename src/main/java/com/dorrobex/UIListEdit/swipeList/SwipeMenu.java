package com.dorrobex.UIListEdit.swipeList;

import com.dorrobex.UIListEdit.data.ButtonInfo;

import java.util.List;

/**
 * The buttons a row shows when it is swiped open.
 */
public class SwipeMenu {

	private List<ButtonInfo> mMenuItems;

	public SwipeMenu(List<ButtonInfo> menuItems) {
		mMenuItems = menuItems;
	}

	public List<ButtonInfo> getMenuItems() {
		return mMenuItems;
	}
}
