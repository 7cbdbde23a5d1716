package com.dorrobex.UIListEdit.constants;

import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	/** The widget of the window the list was opened in. */
	public static UZWidgetInfo WIDGET_INFO;

	/** Whether the list of a Config, by its hashCode, has a top row. */
	public static Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
}
