package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;

/**
 * Keeps the last login's result, which puts HSPCore online or offline.
 */
public final class HSPSilosService {
	private static volatile HSPResult loginResult;

	public static void setLoginResult(HSPResult result) {
		loginResult = result;
		HSPCore.getInstance().setState(result.isSuccess() ? HSPState.HSP_STATE_ONLINE : HSPState.HSP_STATE_OFFLINE);
	}

	public static HSPResult getLoginResult() {
		return loginResult;
	}
}
