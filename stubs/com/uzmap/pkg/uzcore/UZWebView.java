// Stand-in for the APICloud engine: the page's web view. It is the window's content that
// modules place their views beside, and it knows the widget's folders.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;

public class UZWebView extends WebView {

	private final UZWidgetInfo widgetInfo;

	public UZWebView(Context context, UZWidgetInfo widgetInfo) {
		super(context);
		this.widgetInfo = widgetInfo;
	}

	public UZWidgetInfo getWidgetInfo() {
		return widgetInfo;
	}
}
