// Stand-in for the APICloud engine: the helpers modules use for colours, files and sizes.
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Color;

import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

	/**
	 * Reads #rgb, #rrggbb, #aarrggbb, rgb(r,g,b), rgba(r,g,b,a) with a from 0 to 1, and colour names.
	 */
	public static int parseCssColor(String color) {
		String c = color.trim().toLowerCase();
		if (c.matches("#[0-9a-f]{3}")) {
			c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
		}
		if (c.startsWith("rgb")) {
			String[] parts = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
			int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
			return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		}
		return Color.parseColor(c);
	}

	public static InputStream guessInputStream(String path) throws IOException {
		return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
	}

	public static int dipToPix(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * widget:// and fs:// become paths in the widget's and the app's folders; others stay.
	 */
	public static String makeRealPath(String path, UZWidgetInfo info) {
		if (path != null && path.startsWith("widget://")) {
			return info.widgetPath + "/" + path.substring(9);
		}
		if (path != null && path.startsWith("fs://")) {
			return info.fsPath + "/" + path.substring(5);
		}
		return path;
	}
}
