/*
 * Drives the Google login and mapping flows end to end under Robolectric, against a LoginServer on
 * port 18080 and a single Google account. Each test makes a new HSPCore and starts the flow,
 * through HSPCore.login or a launched auth.login.google view. It then runs the host and checks the
 * login callbacks and GoogleLoginActivity result codes kept by host, along with the session state
 * and the view stack. A test changes the server's answers by rebuilding it with another client id
 * or with terms required.
 */
package com.cynebex.hsp.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.Host;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.Arrays;

import loginserver.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginActivityTest {
	private LoginServer server;
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		// A new instance for each test, so the session state starts offline.
		HSPCore.createInstance(RuntimeEnvironment.getApplication());
		useAccount("player@example.com");
		serve("100001", false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String clientId, boolean termsRequired) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new LoginServer(18080, clientId, clientId + "-google", termsRequired);
	}

	private void useAccount(String name) {
		// Removes every account and adds the one named com.google account, so only that Google
		// account is on the device.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	private void login() throws Exception {
		// manual=true skips HSPCore's shortcut for a session whose last login succeeded, so every
		// call launches the Google login view; login never uses its activity argument, so null is
		// passed.
		HSPCore.getInstance().login(null, true, host.callback);
		host.run();
	}

	/** Launches the Google login view for a mapping; returns the LoginType of the web view it redirects to. */
	private String mapping(String overwriteYN) throws Exception {
		HSPUiUri uri = HSPUiFactory.getUiUri("auth.login.google");
		uri.setParameter("type", "mapping");
		uri.setParameter("overwriteYN", overwriteYN);
		HSPUiLauncher.getInstance().launch(uri);
		host.run();
		// A mapping that needs no web view leaves the stack empty, and null is returned.
		if (HSPUiLauncher.getInstance().getCurrentView() == null) {
			return null;
		}
		String loginType = HSPUiLauncher.getInstance().getCurrentView().getUri().getParameter("LoginType");
		// Pressing back closes the web view before the next call.
		host.ui.get().onBackPressed();
		host.run();
		return loginType;
	}

	@Test
	public void loginPutsTheSessionOnline() throws Exception {
		login();
		// Server code 0 reaches the callback as playable, because handleResult passes isSuccess.
		assertEquals(Arrays.asList("HSPResult(LOGINSERVICE, 0, login google) playable=true"), host.logins);
		assertEquals(Arrays.asList(100), host.googleResults);
		assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
		// The test expects the Google access token to be saved under
		// silos.login.google.accesstoken.
		assertNotNull(PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null));
		// closeView removed the Google login view, so the stack is empty.
		assertEquals(null, HSPUiLauncher.getInstance().getCurrentView());
	}

	@Test
	public void mappingKeepsTheLoginStateAndOverwritesOnY() throws Exception {
		// With no terms the mapping ends without a web view; the state stays offline and no
		// callback fires, because only LoginType.LOGIN sets the login result and no HSPCore.login
		// left a waiting callback.
		assertEquals(null, mapping(null));
		assertEquals(Arrays.asList(100), host.googleResults);
		assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());
		assertEquals(0, host.logins.size());

		serve("100001", true);
		// Terms are now required, so each mapping stops at the web view, which carries the
		// LoginType: "N" gives 1 (MAPPING).
		assertEquals("1", mapping("N"));
		// Lowercase "y" is expected to overwrite, giving 2 (OVERWRITE_MAPPING).
		assertEquals("2", mapping("y"));
	}

	@Test
	public void redirectShowsTheWebViewWhoseCloseCancels() throws Exception {
		serve("100001", true);
		login();
		// The web view was launched with _closecurrentview=true, so it replaced the Google login
		// view on top of the stack.
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView().getUri();
		WebView web = (WebView) HSPUiLauncher.getInstance().getMainViewContainer().getChildAt(0);
		// The web view loads the terms page that the server's redirect names.
		assertEquals("http://127.0.0.1:18080/terms", shadowOf(web).getLastLoadedUrl());
		assertEquals("0 google true true", uri.getParameter("LoginType") + " " + uri.getParameter("oAuthProviderName")
				+ " " + uri.getParameter("_closecurrentview") + " " + uri.getParameter("_topbarShow"));
		assertEquals(Arrays.asList(100), host.googleResults);
		// No callback yet: the login waits on the web view.
		assertEquals(0, host.logins.size());

		host.ui.get().onBackPressed();
		host.run();
		// Closing the web view cancels the login with 16389, the code GoogleLoginView also gives
		// RESULT_CANCELED.
		assertEquals(Arrays.asList("HSPResult(LOGINSERVICE, 16389, cancel by User) playable=false"), host.logins);
		assertFalse(OneBuildLoginService.getGameHelper().getApiClient().isConnected());
		// host.ui is expected to be null once the SDK screen has closed with its last view.
		assertEquals(null, host.ui);
	}

	@Test
	public void serverErrorGoesToTheCallbackAndSignsOut() throws Exception {
		// A client id unlike the app's makes the server answer 1001 "unknown client"; the failure
		// goes straight to the callback, with no web view.
		serve("other", false);
		login();
		assertEquals(Arrays.asList("HSPResult(LOGINSERVICE, 1001, unknown client) playable=false"), host.logins);
		assertFalse(OneBuildLoginService.getGameHelper().getApiClient().isConnected());
		assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());
		assertEquals(null, host.ui);
	}

	@Test
	public void consentOkFetchesTheTokenAndRefusalReturns500() throws Exception {
		// The first account refuses consent, so GoogleLoginActivity returns 500 and
		// GoogleLoginView reports a failed result with that code; the second account accepts and
		// logs in.
		useAccount("refuses@example.com");
		host.acceptConsent = false;
		login();
		useAccount("accepts@example.com");
		host.acceptConsent = true;
		login();
		assertEquals(Arrays.asList(500, 100), host.googleResults);
		assertEquals(Arrays.asList("HSPResult(LOGINSERVICE, 500, google login result 500) playable=false",
				"HSPResult(LOGINSERVICE, 0, login google) playable=true"), host.logins);
	}

	@Test
	public void failedSignInReturns300AndNetworkFailure200() throws Exception {
		// With the server stopped, the token login fails on the network with code 200; with no
		// account at all, sign-in fails with code 300, and the results are kept in call order.
		server.stop();
		login();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		login();
		assertEquals(Arrays.asList(200, 300), host.googleResults);
		assertEquals(Arrays.asList("HSPResult(LOGINSERVICE, 200, google login result 200) playable=false",
				"HSPResult(LOGINSERVICE, 300, google login result 300) playable=false"), host.logins);
	}
}
