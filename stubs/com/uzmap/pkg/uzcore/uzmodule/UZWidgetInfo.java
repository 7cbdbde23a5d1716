// Stand-in for the APICloud engine: where the widget's own files (widget://) and the app's
// files (fs://) lie.
package com.uzmap.pkg.uzcore.uzmodule;

public class UZWidgetInfo {

	public final String widgetPath;

	public final String fsPath;

	public UZWidgetInfo(String widgetPath, String fsPath) {
		this.widgetPath = widgetPath;
		this.fsPath = fsPath;
	}
}
