package com.dorrobex.UIListEdit.data;

import com.dorrobex.UIListEdit.constants.Constants;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * A missing or partial button takes the defaults: white title on #388e8e, 70 dp wide.
	 */
	public static ButtonInfo parseBtnInfo(JSONObject jsonObject) {
		ButtonInfo info = new ButtonInfo();
		JSONObject obj = jsonObject == null ? new JSONObject() : jsonObject;
		info.title = obj.optString("title");
		info.color = obj.optString("color", "#ffffff");
		info.bgColor = obj.optString("bgColor", "#388e8e");
		info.width = obj.optInt("width", 70);
		return info;
	}

	/** A missing array gives no buttons. */
	public static ArrayList<ButtonInfo> parseBtns(JSONArray array) {
		ArrayList<ButtonInfo> list = new ArrayList<ButtonInfo>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(parseBtnInfo(array.optJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * Sends {eventType, index, btnIndex, isTopData} on the open callback, kept open for later
	 * events. index and btnIndex are left out when below 0. With a config whose list has a top
	 * row, isTopData tells the top row (fix 0) from the data rows (fix 1).
	 */
	public static void callback(UZModuleContext moduleContext, Config config, String eventType, int fix, int index, int btnIndex) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("eventType", eventType);
			if (index >= 0) {
				ret.put("index", index);
			}
			if (btnIndex >= 0) {
				ret.put("btnIndex", btnIndex);
			}
			if (config != null) {
				ret.put("isTopData", Constants.map.get(config.hashCode()) && fix == 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, false);
	}
}
