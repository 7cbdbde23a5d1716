package com.dorrobex.UIListEdit.data;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One row: {imgPath, title, subTitle, remark, forbidden, rightBtns}. itemObj is the page's own
 * object, handed back by getIndex and getDataByIndex.
 */
public class ItemData {

	public JSONObject itemObj;

	public String imgPath;

	public String title;

	public String subTitle;

	public String remark;

	/** A forbidden row sends no taps. */
	public boolean forbidden;

	/** False once the top row is cancelled: the row stays, empty. */
	public boolean showData = true;

	public ArrayList<ButtonInfo> rightBtns = new ArrayList<ButtonInfo>();

	public ItemData(JSONObject obj) {
		itemObj = obj;
		if (obj != null) {
			imgPath = obj.optString("imgPath");
			title = obj.optString("title");
			subTitle = obj.optString("subTitle");
			remark = obj.optString("remark");
			forbidden = obj.optBoolean("forbidden");
			rightBtns = Utils.parseBtns(obj.optJSONArray("rightBtns"));
		}
	}

	public void setRightBtns(ArrayList<ButtonInfo> rightBtns) {
		this.rightBtns = rightBtns;
	}
}
