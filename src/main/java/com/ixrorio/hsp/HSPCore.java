package com.ixrorio.hsp;

import android.app.Activity;
import android.content.Context;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's core: the application context that the SDK works in, its settings and the session's
 * state.
 */
public final class HSPCore {
	private static HSPCore instance;

	private final Context context;
	private final HSPConfiguration configuration = new HSPConfiguration();
	private volatile HSPState state = HSPState.HSP_STATE_OFFLINE;

	public interface HSPLoginCB {
		void onLogin(HSPResult result, boolean isPlayable);
	}

	public interface HSPSuspendCB {
		void onSuspend(HSPResult result);
	}

	public static final class HSPConfiguration {
		public boolean isUseAutoSuspend() {
			return ResourceUtil.getBoolean("hsp_use_auto_suspend");
		}
	}

	private HSPCore(Context context) {
		this.context = context;
	}

	/**
	 * The game calls this first; it makes the one instance, offline.
	 */
	public static synchronized void createInstance(Context context) {
		instance = new HSPCore(context.getApplicationContext());
	}

	public static HSPCore getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public HSPState getState() {
		return state;
	}

	public void setState(HSPState state) {
		this.state = state;
	}

	public HSPConfiguration getConfiguration() {
		return configuration;
	}

	public void suspend(HSPSuspendCB cb) {
		state = HSPState.HSP_STATE_OFFLINE;
		if (cb != null) {
			cb.onSuspend(HSPResult.getResult("HSPCORE", 0, "suspended"));
		}
	}

	/**
	 * Without manual, a session whose last login succeeded comes back online at once. Otherwise the
	 * SDK lock is set and the Google login view is launched; the callback gets its result.
	 */
	public void login(Activity activity, boolean manual, HSPLoginCB cb) {
		HSPResult last = HSPSilosService.getLoginResult();
		if (!manual && last != null && last.isSuccess()) {
			state = HSPState.HSP_STATE_ONLINE;
			cb.onLogin(last, true);
			return;
		}
		HSPInternalState.setLock(true);
		LoginUtil.setLoginCB(cb);
		HSPUiUri uri = HSPUiFactory.getUiUri("auth.login.google");
		uri.setParameter("type", "login");
		HSPUiLauncher.getInstance().launch(uri);
	}
}
