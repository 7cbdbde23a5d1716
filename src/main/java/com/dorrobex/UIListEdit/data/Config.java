package com.dorrobex.UIListEdit.data;

import android.content.Context;

import com.dorrobex.UIListEdit.constants.Constants;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What open is given: rect {x, y, w, h}, data, topData, rightBtns, styles, showScrollBar,
 * fixedOn and fixed. With a topData, itemDatas starts with the top row.
 */
public class Config {

	public int x;
	public int y;
	/** -1 fills the window. */
	public int w = -1;
	public int h = -1;

	public ArrayList<ItemData> itemDatas = new ArrayList<ItemData>();
	public JSONObject topDataObj;
	public ArrayList<ButtonInfo> rightBtns;

	public boolean showScrollBar;
	public String fixedOn;
	public boolean fixed;

	public String bgColor = "#ffffff";
	public String itemBgColor = "#ffffff";
	public int itemHeight = 55;
	public int imgWidth = 40;
	public int titleSize = 14;
	public String titleColor = "#000000";
	public int subTitleSize = 12;
	public String subTitleColor = "#999999";
	public int remarkSize = 14;
	public String remarkColor = "#666666";

	public Config(UZModuleContext moduleContext, Context context) {
		setRect(moduleContext);
		setStyles(moduleContext);
		rightBtns = Utils.parseBtns(moduleContext.optJSONArray("rightBtns"));
		topDataObj = moduleContext.optJSONObject("topData");
		if (topDataObj != null) {
			itemDatas.add(new ItemData(topDataObj));
		}
		JSONArray data = moduleContext.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				ItemData itemData = new ItemData(data.optJSONObject(i));
				if (itemData.rightBtns.size() == 0) {
					itemData.setRightBtns(rightBtns);
				}
				itemDatas.add(itemData);
			}
		}
		showScrollBar = moduleContext.optBoolean("showScrollBar", true);
		fixedOn = moduleContext.optString("fixedOn");
		fixed = moduleContext.optBoolean("fixed", true);
		Constants.map.put(hashCode(), topDataObj != null);
	}

	/** A missing rect, or a missing key of it, keeps the value before. */
	public void setRect(UZModuleContext moduleContext) {
		JSONObject rect = moduleContext.optJSONObject("rect");
		if (rect != null) {
			x = rect.optInt("x", x);
			y = rect.optInt("y", y);
			w = rect.optInt("w", w);
			h = rect.optInt("h", h);
		}
	}

	/**
	 * styles: {bgColor, item: {bgColor, height, imgWidth, titleSize, titleColor, subTitleSize,
	 * subTitleColor, remarkSize, remarkColor}}; what is missing keeps the value before.
	 */
	public void setStyles(UZModuleContext moduleContext) {
		JSONObject styles = moduleContext.optJSONObject("styles");
		if (styles != null) {
			bgColor = styles.optString("bgColor", bgColor);
			JSONObject item = styles.optJSONObject("item");
			if (item != null) {
				itemBgColor = item.optString("bgColor", itemBgColor);
				itemHeight = item.optInt("height", itemHeight);
				imgWidth = item.optInt("imgWidth", imgWidth);
				titleSize = item.optInt("titleSize", titleSize);
				titleColor = item.optString("titleColor", titleColor);
				subTitleSize = item.optInt("subTitleSize", subTitleSize);
				subTitleColor = item.optString("subTitleColor", subTitleColor);
				remarkSize = item.optInt("remarkSize", remarkSize);
				remarkColor = item.optString("remarkColor", remarkColor);
			}
		}
	}
}
