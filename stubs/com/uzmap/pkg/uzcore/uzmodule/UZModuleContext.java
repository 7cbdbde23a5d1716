// Stand-in for the APICloud engine: the arguments a page passed to one jsmethod_ call, read
// with the opt* and isNull methods, and the way back to the page's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UZModuleContext extends JSONObject {

	public UZModuleContext(String json) throws JSONException {
		super(json);
	}

	/**
	 * Hands json to the page's callback; with delete false the callback stays for later calls.
	 */
	public abstract void success(JSONObject json, boolean delete);
}
