/*
 * Builds JSON replies and delivers them to UZModuleContext objects in two ways. Broadcast events
 * go to every registered delegate context with success(result, false). Replies to single calls are
 * built by callbackResult from a state, optional data and an optional message. Replies to device
 * commands are matched by command number: saveCmdContext stores the waiting context, and
 * callbackDeviceCmd answers it once and then drops the entry.
 */
package com.zalvonia.ble;

import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleCallback {
	private Set<UZModuleContext> delegateModuleContexts;

	/**
	 * Holds one pending context per command number; saving a second context for the same number
	 * replaces the first, which then never gets a reply through callbackDeviceCmd.
	 */
	private Map<Integer, UZModuleContext> callbackContextMap;

	public ModuleCallback() {
		callbackContextMap = new HashMap<Integer, UZModuleContext>();

		// The copy-on-write set lets callbackEvent iterate while another call adds or removes a
		// delegate without a ConcurrentModificationException, and adding the same context twice
		// keeps one entry.
		delegateModuleContexts = new CopyOnWriteArraySet<UZModuleContext>();
	}

	public void addDelegateModuleContext(UZModuleContext moduleContext) {
		if (moduleContext != null) {
			delegateModuleContexts.add(moduleContext);
		}
		Log.d("ModuleCallback", String.format("add%d", delegateModuleContexts.size()));
	}

	public void removeDelegateModuleContext(UZModuleContext moduleContext) {
		if (moduleContext != null) {
			delegateModuleContexts.remove(moduleContext);
		}
		Log.d("ModuleCallback", String.format("remove%d", delegateModuleContexts.size()));
	}

	public void clearDelegateModuleContext() {
		delegateModuleContexts.clear();
	}

	public void callbackEvent(int event, JSONObject ret) {
		JSONObject result = new JSONObject();
		try {
			result.put("event", event);
			if (ret != null) {
				result.put("data", ret);
			}
			Log.d("callbackEvent", result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for (UZModuleContext delegate : delegateModuleContexts) {
			delegate.success(result, false);
		}
	}

	public void callbackContext(UZModuleContext context, int state, JSONObject data, String message) {
		L.d( "callbackContext", callbackResult(state, data, message).toString());
		// The reply is built a second time for sending, and is passed with true in the slot the
		// five-argument overload names delete.
		context.success(callbackResult(state, data, message), true);
	}

	public void callbackContext(UZModuleContext context, int state, JSONObject data, String message, boolean delete) {
		context.success(callbackResult(state, data, message), delete);
	}

	public void callbackDeviceCmd(int cmd, int state, JSONObject data,String message){
		UZModuleContext context = callbackContextMap.get(cmd);
		if (context != null) {
			context.success(callbackResult(state, data, message), true);
		}
		// Removal runs even when no context was stored, so an unknown command number is a no-op.
		callbackContextMap.remove(cmd);
	}

	public void saveCmdContext(UZModuleContext context, int cmd) {
		callbackContextMap.put(cmd, context);
	}

	/**
	 * Data and message keys are left out when null; for example callbackResult(0, null, "ok")
	 * gives {"state":0,"message":"ok"}.
	 */
	public JSONObject callbackResult(int state, JSONObject data, String message) {
		JSONObject result = new JSONObject();
		try {
			result.put("state", state);
			if (data != null){
				result.put("data", data);
			}

			if (message != null){
				result.put("message", message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
