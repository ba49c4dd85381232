/*
 * Runs the SDK as a game would, driven by system properties, and prints what happened after each
 * step. It adds the optional Google account, starts a LoginServer on the port of
 * hsp_toast_login_url with the app's own client ids, and logs in interactively from a game
 * activity. For hsp.type=mapping it then launches a mapping. After each step, report prints the
 * login results, the session state and the GoogleLoginActivity codes, and backs out of any web
 * view left on screen.
 */
package com.ixrorio.hsp;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

import loginserver.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game using the SDK: logs in with the Google account -Dhsp.account (none: no account) against
 * the login server's stand-in (-Dhsp.terms=Y: terms to agree), then, with -Dhsp.type=mapping, maps
 * the account (-Dhsp.overwrite=Y to overwrite). The player presses back on a web view.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private final Host host = new Host();

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HSPCore.createInstance(app);
		// Without hsp.account no account is added, and the tests show that this ends the sign-in
		// with code 300.
		if (System.getProperty("hsp.account") != null) {
			shadowOf(AccountManager.get(app)).addAccount(new Account(System.getProperty("hsp.account"), "com.google"));
		}
		// The port and client ids come from the app's resources, so the SDK's own settings point
		// at this server.
		LoginServer server = new LoginServer(Uri.parse(ResourceUtil.getString("hsp_toast_login_url")).getPort(),
				ResourceUtil.getString("hsp_client_id"), ResourceUtil.getString("hsp_google_client_id"), "Y".equals(System.getProperty("hsp.terms")));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// manual=true always goes through the Google login view, even after an earlier success.
		HSPCore.getInstance().login(game, true, host.callback);
		report("login");
		if ("mapping".equals(System.getProperty("hsp.type"))) {
			HSPUiUri uri = HSPUiFactory.getUiUri("auth.login.google");
			uri.setParameter("type", "mapping");
			// An unset hsp.overwrite is null, which GoogleLoginView reads as "N".
			uri.setParameter("overwriteYN", System.getProperty("hsp.overwrite"));
			HSPUiLauncher.getInstance().launch(uri);
			report("mapping");
		}
		server.stop();
	}

	private void report(String step) throws Exception {
		host.run();
		System.out.println(step + ": results " + host.logins + ", state " + HSPCore.getInstance().getState()
				+ ", GoogleLoginActivity result codes " + host.googleResults);
		// Only a web view on an open screen is backed out of; report then calls itself and prints
		// the state after the cancel.
		if (host.ui != null && HSPUiLauncher.getInstance().getMainViewContainer().getChildAt(0) instanceof WebView) {
			WebView web = (WebView) HSPUiLauncher.getInstance().getMainViewContainer().getChildAt(0);
			System.out.println("web view: " + shadowOf(web).getLastLoadedUrl() + " LoginType "
					+ HSPUiLauncher.getInstance().getCurrentView().getUri().getParameter("LoginType"));
			host.ui.get().onBackPressed();
			report("back");
		}
	}
}
