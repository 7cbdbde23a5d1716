package com.cylebex.yrs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.actions.ibluz.factory.Speaker;
import com.cylebex.yrs.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example host: it does the APICloud engine's and the phone's part under Robolectric, and
 * runs a script (-Dscript=FILE) a line at a time:
 * <pre>
 * MODULE.METHOD JSON   calls jsmethod_METHOD with that JSON; every answer prints as MODULE.METHOD -> JSON
 * bluetooth on|off     switches the phone's Bluetooth
 * speaker FILE         puts the stand-in speaker of that file in range
 * wait MS              lets that much time pass
 * wechat JSON          WeChat answers the app (type auth, miniProgram or subscribe) or asks it (appExtend)
 * </pre>
 * Paths are taken from the script's folder, which is also the widget's folder (widget://).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	public final List<String> out = new ArrayList<>();
	public Activity activity;
	public UZWebView webView;
	private File folder;
	private final Map<String, String> classes = new HashMap<>();
	private final Map<String, UZModule> modules = new HashMap<>();

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		assertNotNull("give the script with -Dscript=FILE", script);
		File file = new File(script).getAbsoluteFile();
		start(file.getParentFile());
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				System.out.println("> " + line);
				line(line.trim());
			}
		}
	}

	/** Opens the window with its web view, as the engine does when the app starts. */
	public void start(File folder) throws Exception {
		this.folder = folder;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		RelativeLayout window = new RelativeLayout(activity);
		webView = new UZWebView(activity, new UZWidgetInfo(folder.getPath(), activity.getFilesDir().getPath()));
		window.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
		activity.setContentView(window);
		try (InputStream in = getClass().getResourceAsStream("/module.json")) {
			JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < list.length(); i++) {
				classes.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("class"));
			}
		}
	}

	/** Runs the lines and returns what they printed. */
	public List<String> lines(String... lines) throws Exception {
		int from = out.size();
		for (String line : lines) {
			line(line);
		}
		return out.subList(from, out.size());
	}

	public void line(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		if (words[0].equals("bluetooth")) {
			if (rest.equals("on")) {
				BluetoothAdapter.getDefaultAdapter().enable();
			} else {
				BluetoothAdapter.getDefaultAdapter().disable();
			}
		} else if (words[0].equals("speaker")) {
			Speaker speaker = Speaker.putInRange(new File(folder, rest));
			shadowOf(speaker.device).setName(speaker.name);
		} else if (words[0].equals("wechat")) {
			wechat(new JSONObject(rest));
		} else if (words[0].equals("wait")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
		} else {
			call(words[0], rest.isEmpty() ? "{}" : rest);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void call(String name, String json) throws Exception {
		String module = name.substring(0, name.indexOf('.'));
		if (!modules.containsKey(module)) {
			modules.put(module, (UZModule) Class.forName(classes.get(module)).getConstructor(UZWebView.class).newInstance(webView));
		}
		UZModuleContext context = new UZModuleContext(json) {
			@Override
			public void success(JSONObject answer, boolean delete) {
				print(name + " -> " + answer);
			}
		};
		modules.get(module).getClass().getMethod("jsmethod_" + name.substring(module.length() + 1), UZModuleContext.class).invoke(modules.get(module), context);
	}

	/**
	 * Plays WeChat's part: builds its answer or request with the SDK's own classes from the
	 * JSON's fields.
	 */
	private void wechat(JSONObject json) throws Exception {
		Bundle bundle = new Bundle();
		String type = json.getString("type");
		if (type.equals("auth") || type.equals("miniProgram")) {
			BaseResp resp;
			if (type.equals("auth")) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = json.optString("code", null);
				resp = auth;
			} else {
				WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
				mini.extMsg = json.optString("extMsg");
				resp = mini;
			}
			resp.errCode = json.optInt("errCode");
			resp.errStr = json.optString("errStr", null);
			resp.toBundle(bundle);
		} else {
			ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
			if (type.equals("appExtend")) {
				req.message = new WXMediaMessage(new WXAppExtendObject(json.optString("extInfo"), (byte[]) null));
				UzWx.miniToApp = new UZModuleContext("{}") {
					@Override
					public void success(JSONObject answer, boolean delete) {
						print("UzWx.miniToApp -> " + answer);
					}
				};
			} else {
				// WeChat hands a subscribe message answer over as a message whose ext names it
				req.message = new WXMediaMessage();
				req.message.messageExt = new Uri.Builder().scheme("weixin").authority("subscribemessage")
						.appendQueryParameter("wx_internal_resptype", "subscribemessage")
						.appendQueryParameter("ret", json.optString("errCode"))
						.appendQueryParameter("template_id", json.optString("templateId"))
						.appendQueryParameter("action", json.optString("action"))
						.appendQueryParameter("openid", json.optString("openId"))
						.appendQueryParameter("reserved", json.optString("reserved"))
						.appendQueryParameter("scene", json.optString("scene")).build().toString();
			}
			req.toBundle(bundle);
		}
		toWeChatScreen(bundle);
	}

	/** Hands WeChat's message to the screen, as WeChat does, and prints what the screen did. */
	public void toWeChatScreen(Bundle bundle) throws Exception {
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = activity.getPackageName();
		args.content = "weixin://sendresp";
		args.bundle = bundle;
		MMessageActV2.send(activity, args);
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		// WeChat marks what it sends with its token
		intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		shadowOf(activity.getApplication()).clearBroadcastIntents();
		WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			JSONObject extras = new JSONObject();
			for (String key : sent.getExtras().keySet()) {
				extras.put(key, sent.getExtras().get(key));
			}
			print(sent.getAction() + " -> " + extras);
		}
		if (screen.isFinishing()) {
			print("WXEntryActivity finished");
		}
	}

	public void print(String line) {
		out.add(line);
		System.out.println(line);
	}
}
