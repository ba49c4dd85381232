/*
 * Reads login settings from the app's string resources by name and builds new objects on every
 * call.
 */
package com.ixrorio.hsp.auth.lnc;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The login settings: hsp_client_id, hsp_{idp}_client_id and hsp_toast_login_url.
 */
public final class LncInfoManager {
	/**
	 * For idp "google" this reads hsp_google_client_id as the id and hsp_client_id as the client
	 * id.
	 */
	public static LncIdpInfo getIdpInfo(String idp) {
		return new LncIdpInfo(ResourceUtil.getString("hsp_" + idp + "_client_id"), ResourceUtil.getString("hsp_client_id"));
	}

	public static Map<String, String> getLoginUrlMap() {
		Map<String, String> urls = new HashMap<>();
		urls.put("toastLoginUrl", ResourceUtil.getString("hsp_toast_login_url"));
		return urls;
	}
}
