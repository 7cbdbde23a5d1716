// Stand-in for the APICloud engine: the base of a JS module. The engine makes one per window
// and calls its jsmethod_* with the page's arguments.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

public class UZModule {

	protected Context mContext;

	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = webView.getContext();
	}

	public Context context() {
		return mContext;
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
		insertViewToCurWindow(view, params, null, true);
	}

	/**
	 * The stand-in has one window with one frame, so fixedOn and fixed change nothing.
	 */
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
		((ViewGroup) mWebView.getParent()).addView(view, params);
	}

	public void removeViewFromCurWindow(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public String makeRealPath(String path) {
		return UZUtility.makeRealPath(path, getWidgetInfo());
	}

	public UZWidgetInfo getWidgetInfo() {
		return mWebView.getWidgetInfo();
	}

	protected void onClean() {
	}
}
