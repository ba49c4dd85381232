/*
 * Exercises HSPUiActivity through the launcher, with a Host playing Android's part. Shown, hidden
 * and rotated events go to events, and each closed view's weburl goes to closed. setUp registers
 * the listeners and tearDown unregisters them, closes every view and clears the lock, so each test
 * starts with no screen. lastLogin sets the previous login's result, which decides what a later
 * resume does.
 */
package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.Host;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HSPUiActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final HSPUiLauncher launcher = HSPUiLauncher.getInstance();
	private final Host host = new Host();
	private final List<String> events = new ArrayList<>();
	private final List<String> closed = new ArrayList<>();
	/**
	 * A close without a uri is recorded as null; in these tests that is the close of the whole
	 * screen.
	 */
	private final ViewEventManager.CloseViewEventListener closes = uri -> closed.add(uri == null ? null : uri.getParameter("weburl"));
	/**
	 * Close and interaction events are ignored so that each expected list holds only show, hide
	 * and rotate entries.
	 */
	private final HSPUiLauncher.HSPUiEventListener recorder = new HSPUiLauncher.HSPUiEventListener() {
		@Override
		public void onShow() {
			events.add("show");
		}

		@Override
		public void onHide() {
			events.add("hide");
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onUserInteraction() {
		}

		@Override
		public void onRotate(int orientation) {
			events.add("rotate " + orientation);
		}
	};

	@Before
	public void setUp() {
		HSPCore.createInstance(app);
		launcher.addUiEventListener(recorder);
		ViewEventManager.addCloseViewEventListener(closes);
	}

	@After
	public void tearDown() {
		// The launcher comes from getInstance and the close listener is registered statically, so
		// these calls keep views and listeners from carrying into the next test.
		launcher.closeAllView();
		launcher.onDestroyActivity();
		launcher.removeUiEventListener(recorder);
		ViewEventManager.removeCloseViewEventListener(closes);
		HSPInternalState.setLock(false);
	}

	private void launch(String url) throws Exception {
		HSPUiUri uri = HSPUiFactory.getUiUri("auth.login.webview");
		uri.setParameter("weburl", url);
		// Host.run lets the launch start the screen, so host.ui is set once this returns.
		launcher.launch(uri);
		host.run();
	}

	private WebView shown() {
		// The current view sits at index 0: after launching b, this returns b's WebView.
		return (WebView) launcher.getMainViewContainer().getChildAt(0);
	}

	private void lastLogin(int code) {
		// As the tests show, code 0 makes a later resume log in again quietly and go online, while
		// code 1 makes it ask for Google.
		HSPSilosService.setLoginResult(HSPResult.getResult("TEST", code, "last login"));
	}

	/** A screen made online resumes after the last login failed, so the re-login asks for Google. */
	private void resumeWithAnInteractiveReLogin() throws Exception {
		// The launch needs a successful last login to leave the screen online; only then is the
		// result set to failed, before the resume.
		lastLogin(0);
		launch("http://a/");
		lastLogin(1);
		host.ui.pause().resume();
	}

	private HSPState state() {
		return HSPCore.getInstance().getState();
	}

	@Test
	public void launchShowsEachViewInTheOneScreen() throws Exception {
		// A screen started without a view to show finishes itself, and the host destroys it.
		host.ui = Robolectric.buildActivity(HSPUiActivity.class).setup();
		host.run();
		assertNull(host.ui);

		launch("http://a/");
		HSPUiActivity screen = host.ui.get();
		assertEquals("http://a/", shadowOf(shown()).getLastLoadedUrl());
		// The running screen installs its own nested handler for uncaught exceptions.
		assertEquals(HSPUiActivity.class.getName() + "$UncaughtExceptionHandlerImpl", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
		launch("http://b/");
		// A second launch reuses the running activity instead of starting another.
		assertSame(screen, host.ui.get());
		assertEquals("http://b/", shadowOf(shown()).getLastLoadedUrl());
	}

	@Test
	public void laterResumeWhileOnlineLogsInAgain() throws Exception {
		lastLogin(0);
		launch("http://a/");
		assertNull(ShadowDialog.getLatestDialog());
		host.ui.pause();
		// Pausing suspends to offline; resuming logs in again, and its progress dialog is gone
		// once the state is online.
		assertEquals(HSPState.HSP_STATE_OFFLINE, state());
		host.ui.resume();
		assertEquals(HSPState.HSP_STATE_ONLINE, state());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("show", "hide", "show"), events);
	}

	@Test
	public void failedReLoginResumesAfterTheErrorDialog() throws Exception {
		resumeWithAnInteractiveReLogin();
		host.run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With consent accepted the Google flow still ends in this LOGINSERVICE error, shown as a
		// dialog.
		assertEquals("HSPResult(LOGINSERVICE, 300, google login result 300)", shadowOf(dialog).getMessage().toString());
		events.clear();
		// Only after OK does the view come back, which gives a single show.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show"), events);
	}

	@Test
	public void resumeOfflineOrLockedSkipsTheLogin() throws Exception {
		// Without a successful last login, the resume skips the re-login; back then closes the
		// screen so the next launch builds a new one.
		launch("http://a/");
		host.ui.pause().resume();
		host.ui.get().onBackPressed();
		host.run();

		lastLogin(0);
		// The lock blocks the re-login even after a successful login, so the state stays offline
		// and no dialog appears.
		HSPInternalState.setLock(true);
		launch("http://a/");
		host.ui.pause().resume();
		assertEquals(HSPState.HSP_STATE_OFFLINE, state());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("show", "hide", "show", "show", "hide", "show"), events);
	}

	@Test
	public void pauseHidesTheViewAndKeyboardAndSuspendsOnlyWhenNotFinishing() throws Exception {
		lastLogin(0);
		launch("http://a/");
		InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(shown(), 0);
		// Finishing before the pause leaves the state online: only a pause that does not finish
		// suspends the session.
		host.ui.get().finish();
		host.ui.pause();
		assertEquals(HSPState.HSP_STATE_ONLINE, state());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertEquals(Arrays.asList("show", "hide"), events);
	}

	@Test
	public void saveAndRestoreKeepTheFlagsAndTheViewState() throws Exception {
		lastLogin(0);
		launch("http://a/");
		WebView web = shown();
		shadowOf(web).pushEntryToHistory("http://a/");
		Bundle saved = new Bundle();
		// The bundle records that this is no longer the first run and that the screen was online.
		host.ui.saveInstanceState(saved).pause().stop().destroy();
		assertEquals("false true", saved.getBoolean("FirstExecute") + " " + saved.getBoolean("Online"));
		assertEquals(HSPState.HSP_STATE_OFFLINE, state());

		// Loading b into the old WebView shows that the restore puts the saved history back, since
		// the URL returns to a.
		web.loadUrl("http://b/");
		host.ui = Robolectric.buildActivity(HSPUiActivity.class).setup(saved);
		assertEquals("http://a/", web.getUrl());
		assertEquals(HSPState.HSP_STATE_ONLINE, state());
	}

	@Test
	public void backClosesTheCurrentViewAndOnTheLastTheScreen() throws Exception {
		launch("http://a/");
		launch("http://b/");
		// With back disabled the press closes nothing, so b stays shown.
		host.ui.get().disableBackButton();
		host.ui.get().onBackPressed();
		host.run();
		assertEquals("http://b/", shadowOf(shown()).getLastLoadedUrl());

		host.ui.get().enableBackButton();
		host.ui.get().onBackPressed();
		host.run();
		assertEquals("http://a/", shadowOf(shown()).getLastLoadedUrl());
		// Back on the last view closes the screen itself, so the close listener sees b, then a,
		// then null.
		host.ui.get().onBackPressed();
		host.run();
		assertNull(host.ui);
		assertEquals(Arrays.asList("http://b/", "http://a/", null), closed);
	}

	@Test
	public void orientationChangeReachesListenersOnceAndCanBeLocked() throws Exception {
		launch("http://a/");
		HSPUiActivity screen = host.ui.get();
		Configuration config = new Configuration(screen.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.onConfigurationChanged(config);
		// Repeating the same configuration sends no second event: one "rotate 2", 2 being
		// ORIENTATION_LANDSCAPE.
		screen.onConfigurationChanged(config);
		assertEquals(1, Collections.frequency(events, "rotate 2"));

		screen.lockOrientation(Configuration.ORIENTATION_PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		screen.unlockOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
	}

	@Test
	public void resultReachesTheViewAtOnceWhenResumedElseAtTheNextShow() throws Exception {
		launch("http://a/");
		// The Google intent is taken off the queue here, so the host never starts it and the test
		// delivers the result by hand.
		HSPCore.getInstance().login(null, true, host.callback);
		Intent google = shadowOf(app).getNextStartedActivity();
		// Delivered to a resumed screen, the result reaches the callback at once.
		shadowOf(host.ui.get()).receiveResult(google, 300, null);
		assertEquals(1, host.logins.size());

		shadowOf(Looper.getMainLooper()).idle();
		HSPCore.getInstance().login(null, true, host.callback);
		google = shadowOf(app).getNextStartedActivity();
		host.ui.pause();
		// A paused screen holds the result; the callback only runs at the next resume.
		shadowOf(host.ui.get()).receiveResult(google, 300, null);
		assertEquals(1, host.logins.size());
		host.ui.resume();
		assertEquals(2, host.logins.size());
	}

	@Test
	public void requestDestroyWaitsForTheOutstandingLogin() throws Exception {
		resumeWithAnInteractiveReLogin();
		// Taking the Google intent without starting it leaves the login outstanding.
		shadowOf(app).getNextStartedActivity();
		host.ui.get().requestDestroy();
		// The pause gives worker threads time, showing that requestDestroy keeps waiting rather
		// than finishing.
		Thread.sleep(300);
		assertFalse(host.ui.get().isFinishing());

		// Completing the login lets the pending destroy finish the screen, which the host then
		// tears down.
		LoginUtil.handleResult(HSPResult.getResult("TEST", 0, "login"));
		host.run();
		assertNull(host.ui);
	}
}
