// Stand-in for APICloud's WeChat module: only the callback that a page registers to receive
// what WeChat hands to the app (an app-extend message from a mini program).
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {

	public static UZModuleContext miniToApp;
}
