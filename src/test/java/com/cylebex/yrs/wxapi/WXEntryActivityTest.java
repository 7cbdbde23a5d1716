/*
 * Drives a test host through text lines to check how WeChat callbacks reach the page. Each
 * response becomes one line on the com.cylebex.yrs.weixinshare channel, tagged with a numeric
 * type, and is followed by the activity finishing. An app-extend request goes to UzWx.miniToApp
 * instead, and any other request adds no output.
 */
package com.cylebex.yrs.wxapi;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cylebex.yrs.Example;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private Example host;

	@Before
	public void startApp() throws Exception {
		host = new Example();
		// A new host is built before each test, so each test starts with its own host and output
		// list.
		host.start(new File("stubs"));
	}

	private List<String> run(String line) throws Exception {
		return host.lines(line);
	}

	@Test
	public void answersBecomeTheBroadcast() throws Exception {
		// A successful auth response keeps errCode and code and is tagged with type 1.
		assertEquals(Arrays.asList("com.cylebex.yrs.weixinshare -> {\"errCode\":0,\"code\":\"0a1b2c\",\"type\":1}", "WXEntryActivity finished"),
				run("wechat {\"type\":\"auth\",\"errCode\":0,\"code\":\"0a1b2c\"}"));
		// The response's errStr comes out under the key msg.
		assertEquals(Arrays.asList("com.cylebex.yrs.weixinshare -> {\"errCode\":-2,\"msg\":\"cancelled\",\"type\":1}", "WXEntryActivity finished"),
				run("wechat {\"type\":\"auth\",\"errCode\":-2,\"errStr\":\"cancelled\"}"));
		assertEquals("com.cylebex.yrs.weixinshare -> {\"errCode\":0,\"extMsg\":\"back\",\"type\":19}",
				run("wechat {\"type\":\"miniProgram\",\"errCode\":0,\"extMsg\":\"back\"}").get(0));
		// A subscribe response passes its template, action, openId, reserved and scene fields
		// through, tagged with type 18.
		assertEquals("com.cylebex.yrs.weixinshare -> {\"errCode\":0,\"action\":\"reject\",\"openId\":\"o1\",\"reserved\":\"r\",\"type\":18,\"scene\":7,\"templateId\":\"t1\"}",
				run("wechat {\"type\":\"subscribe\",\"errCode\":0,\"templateId\":\"t1\",\"action\":\"reject\",\"openId\":\"o1\",\"reserved\":\"r\",\"scene\":7}").get(0));
	}

	@Test
	public void appExtendRequestReachesMiniToApp() throws Exception {
		// The extInfo of an app-extend request arrives at UzWx.miniToApp as app_params.
		assertEquals(Arrays.asList("UzWx.miniToApp -> {\"app_params\":\"page=alarm\"}"), run("wechat {\"type\":\"appExtend\",\"extInfo\":\"page=alarm\"}"));
	}

	@Test
	public void otherRequestsAreDropped() throws Exception {
		run("wechat {\"type\":\"appExtend\",\"extInfo\":\"first\"}");
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage(new WXTextObject("hello"));
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		// The output size before the call is the baseline: a request that is not an app-extend one
		// must leave it unchanged.
		int from = host.out.size();
		host.toWeChatScreen(bundle);
		assertEquals(from, host.out.size());
	}
}
