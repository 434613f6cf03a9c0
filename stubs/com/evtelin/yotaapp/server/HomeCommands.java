// Part of the backend stand-in: the popup window of the home pages (issue 6).
package com.evtelin.yotaapp.server;

import org.json.JSONObject;

public class HomeCommands {

	private JSONObject popups;

	void register(BackendServer s) {
		popups = s.seed("home").optJSONObject("popupWindows");
		s.on("windowModule", new BackendServer.Command() {
			@Override
			public JSONObject run(BackendServer.Call call) throws Exception {
				JSONObject body = new JSONObject();
				JSONObject popup = popups.optJSONObject(call.param.optString("pageName"));
				if (popup != null) body.put("popupWindow", popup);
				if (call.user != null) body.put("user", call.user.toJson());
				return body;
			}
		});
	}
}
