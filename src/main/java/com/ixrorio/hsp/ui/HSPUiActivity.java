/*
 * Hosts the views managed by the HSPUiLauncher singleton and forwards lifecycle, back-button,
 * interaction, orientation and activity-result events to it. All state changes happen under one
 * static lock. mState follows the lifecycle so isShow and onActivityResult know whether views are
 * showing. If the launcher has no current view at creation, the activity ends itself at once. When
 * resumed again while online, it first logs in through HSPCore and resumes the launcher only once
 * that login completes.
 */
package com.ixrorio.hsp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.AndroidVersionUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;

/**
 * HSPUI를 표시 하는 Activity 입니다.
 */
@SuppressLint("SourceLockedOrientationActivity")
public final class HSPUiActivity extends Activity {
	/**
	 * Keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String BUNDLE_KEY_FIRST_EXECUTE = "FirstExecute";
	private static final String BUNDLE_KEY_ONLINE = "Online";

	private static final String TAG = "HSPUiActivity";
	/**
	 * An empty array used only as the shared monitor. It is also handed to MutexLock.createLock
	 * for the re-login lock.
	 */
	private static final Object lock = new Object[0];

	/**
	 * Installed as the process default in onCreate when a view exists; it only logs.
	 */
	private static final Thread.UncaughtExceptionHandler sUncaughtExceptionHandler = new UncaughtExceptionHandlerImpl();

	private HSPUiLauncher mUiLauncher;
	/**
	 * Stays INIT if onCreate finds no view. REQUEST_DESTROY and DESTROYED mark the end.
	 */
	private ActivityState mState = ActivityState.INIT;
	private boolean mIsOnline;
	/**
	 * True until the first resume; later resumes while online trigger a new login.
	 */
	private boolean mIsFirstExecute;
	private boolean mBackButtonEnabled = true;
	/**
	 * Last orientation passed to the launcher. It starts at 0, so the first configuration change
	 * reporting portrait or landscape is forwarded.
	 */
	private int mOrientation;

	/**
	 * Non-null only while a login started from onResume is pending.
	 */
	private MutexLock mLoginLock;

	@Override
	public Resources getResources() {
		Resources resources;
		try {
			// Same reflective base-context lookup as the other activities, falling back to the
			// Activity's own resources on any failure.
			Method baseContextMethod = this.getClass().getMethod("getBaseContext");
			Context baseCtx = (Context)baseContextMethod.invoke(this);
			resources = baseCtx.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			resources = super.getResources();
		}
		return resources;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		Log.d(TAG, "onCreate()");
		synchronized(lock) {
			mUiLauncher = HSPUiLauncher.getInstance();
			// A null current view means the process was restarted with nothing to show.
			// requestDestroy clears mUiLauncher, so the other callbacks return early.
			if (mUiLauncher.getCurrentView() == null) {
				Log.w(TAG, "Activity Process restart");
				requestDestroy();
			} else {
				Thread.setDefaultUncaughtExceptionHandler(sUncaughtExceptionHandler);
				
				if (AndroidVersionUtil.isHoneyCombAndAbove()) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				}
				
				// Missing keys default to first execute and to the online state HSPCore reports
				// now.
				if (savedInstanceState != null) {
					if (savedInstanceState.containsKey(BUNDLE_KEY_FIRST_EXECUTE)) {
						mIsFirstExecute = savedInstanceState.getBoolean(BUNDLE_KEY_FIRST_EXECUTE);
					} else {
						mIsFirstExecute = true;
					}
					if (savedInstanceState.containsKey(BUNDLE_KEY_ONLINE)) {
						mIsOnline = savedInstanceState.getBoolean(BUNDLE_KEY_ONLINE);
					} else {
						mIsOnline = (HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE);
					}
				} else {
					mIsFirstExecute = true;
					mIsOnline = (HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE);
				}
				mUiLauncher.onCreateActivity(this);

				mState = ActivityState.CREATED;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
		Log.d(TAG, "onResume()");
		synchronized(lock) {
			if (mUiLauncher == null) {
				return;
			}
			// Offline, or HSPInternalState.isLock reporting true, resumes the launcher directly,
			// as does the first resume after creation. Any later resume while online logs in
			// first.
			if (!mIsOnline || HSPInternalState.isLock()) {
				mUiLauncher.onResumeActivity();
				mState = ActivityState.RESUMED;
			} else {
				if (mIsFirstExecute) {
					mIsFirstExecute = false;
					mUiLauncher.onResumeActivity();
					mState = ActivityState.RESUMED;
				} else {
					if (mUiLauncher != null) {
						DialogManager.showProgressDialog(false);
						// Created before the login starts so requestDestroy, which locks it, can
						// coordinate with the pending login.
						mLoginLock = MutexLock.createLock(lock);
						HSPCore.getInstance().login(this, false, new HSPCore.HSPLoginCB() {
							@Override
							public void onLogin(HSPResult result, boolean isPlayable) {
								Log.d(TAG, "HSPLoginCB: " + result);
								DialogManager.closeProgressDialog();
								synchronized(lock) {
									// Released and cleared under the monitor. If the activity was
									// torn down meanwhile, mUiLauncher is null and nothing
									// resumes.
									mLoginLock.unlock();
									mLoginLock = null;
									if (mUiLauncher == null) {
										return;
									}
									if (result.isSuccess()) {
										mUiLauncher.onResumeActivity();
										mState = ActivityState.RESUMED;
									} else {
										// On failure the launcher resumes only after the error
										// dialog's button is pressed, and again only if the
										// activity still has a launcher.
										HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												synchronized(lock) {
													if (mUiLauncher != null) {
														mUiLauncher.onResumeActivity();
														mState = ActivityState.RESUMED;
													}
												}
											}
										});
									}
								}
							}
						});
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
		Log.d(TAG, "onPause()");
		synchronized(lock) {
			if (mUiLauncher != null) {
				mUiLauncher.onPauseActivity();
			}
	        Log.d(TAG, "onPause() autoSuspend: " + HSPCore.getInstance().getConfiguration().isUseAutoSuspend());
			// Suspends HSPCore only when the activity is not finishing, the core is online and
			// auto-suspend is configured.
			if (!isFinishing()&& HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE && HSPCore.getInstance().getConfiguration().isUseAutoSuspend()) {
			    HSPCore.getInstance().suspend(null);
			}
			mState = ActivityState.PAUSED;
			DeviceController.hideKeyboard();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// Flags are saved so a recreated activity keeps its first-run and online state instead of
		// re-reading them.
		outState.putBoolean(BUNDLE_KEY_FIRST_EXECUTE, mIsFirstExecute);
		outState.putBoolean(BUNDLE_KEY_ONLINE, mIsOnline);
		synchronized(lock) {
			HSPUiLauncher.getInstance().onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		synchronized(lock) {
			HSPUiLauncher.getInstance().onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized(lock) {
			Log.d(TAG, "onDestroy()");
			if (mUiLauncher != null) {
				mUiLauncher.onDestroyActivity();
				mUiLauncher = null;
			}
			mState = ActivityState.DESTROYED;
		}
		// Requests garbage collection after the launcher has released the activity.
		System.gc();
	}

	@Override
	public void onBackPressed() {
		synchronized(lock) {
			Log.d(TAG, "onBackPressed()");
			// Back presses are ignored while disabled or after teardown.
			if (mUiLauncher != null && mBackButtonEnabled) {
				mUiLauncher.onBackButtonPressed();
			}
		}
	}

	@Override
	public void onUserInteraction() {
		synchronized(lock) {
			if (mUiLauncher != null) {
				mUiLauncher.onUserInteraction();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		synchronized(lock) {
			Log.d(TAG, "onConfigurationChanged()");
			// Only real orientation changes are forwarded to the launcher.
			if (mUiLauncher != null && mOrientation != newConfig.orientation) {
				mUiLauncher.updateOrientation(newConfig.orientation);
				mOrientation = newConfig.orientation;
			}
		}
	}

	boolean isShow() {
		synchronized(lock) {
			// PAUSED does not count as showing.
			return (mState == ActivityState.CREATED || mState == ActivityState.RESUMED);
		}
	}

	void requestDestroy() {
		synchronized(lock) {
			// The launcher is cleared at once so lifecycle callbacks stop forwarding. finish runs
			// on a pool thread, followed by a close event with a null uri.
			mUiLauncher = null;
			mState = ActivityState.REQUEST_DESTROY;
			HSPThreadPoolManager.execute(new Runnable() {
				@Override
				public void run() {
					synchronized(lock) {
						if (mLoginLock != null) {
							mLoginLock.lock();
						}
						finish();
						ViewEventManager.notifyCloseViewEvent(null);
					}
				}
			});
		}
	}

	void enableBackButton() {
		synchronized(lock) {
			mBackButtonEnabled = true;
		}
	}
	void disableBackButton() {
		synchronized(lock) {
			mBackButtonEnabled = false;
		}
	}

	void lockOrientation(int orientation) {
		synchronized(lock) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Only the portrait and landscape values lock the screen; any other value leaves
				// the requested orientation unchanged.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	void unlockOrientation() {
		synchronized(lock) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		synchronized(lock) {
			Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data + ", " + mState);
			// When RESUMED the result is delivered now. When CREATED or PAUSED it waits for the
			// next onShow, and the one-shot listener then removes itself. In other states the
			// result is dropped.
			if (mState == ActivityState.RESUMED) {
				if (mUiLauncher != null) {
					mUiLauncher.getMainViewContainer().notifyActivityResult(requestCode, resultCode, data);
				}
			} else if (mState == ActivityState.CREATED || mState == ActivityState.PAUSED) {
				if (mUiLauncher != null) {
					mUiLauncher.addUiEventListener(new HSPUiLauncher.HSPUiEventListener() {
						@Override
						public void onShow() {
							if (mUiLauncher != null) {
								mUiLauncher.getMainViewContainer().notifyActivityResult(requestCode, resultCode, data);
								mUiLauncher.removeUiEventListener(this);
							}
						}
						@Override
						public void onHide() {
						}
						@Override
						public void onClose() {
						}
						@Override
						public void onUserInteraction() {
						}
						@Override
						public void onRotate(int orientation) {
						}
					});
				}
			}
		}
	}

	/**
	 * Logs the exception and does nothing else.
	 */
	private static class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			Log.e(TAG, "uncaughtException", e);
		}
	}

	private enum ActivityState {
		INIT,
		CREATED,
		RESUMED,
		PAUSED,
		REQUEST_DESTROY,
		DESTROYED,
	}

}
