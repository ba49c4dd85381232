/*
 * Drives a Google sign-in through the game helper shared via OneBuildLoginService, then trades the
 * signed-in account's OAuth token for a platform login. onCreate configures the helper and starts
 * a user-initiated sign-in, and the helper reports back through onSignInSucceeded or
 * onSignInFailed while onActivityResult feeds resolution results back to it. On success a
 * background task fetches a fresh token, stores it in preferences, builds a token-login URL and
 * hands it to LoginUtil. LoginUtil's callback either finishes this activity or opens a web view at
 * a redirect URL. Outcomes reach the caller as result codes set with this activity's intent, and
 * the static requestDestroy finishes whichever instance is current under the shared lock.
 */
package com.cynebex.hsp.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.GameHelper;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;
import com.cynebex.hsp.auth.login.view.GoogleLoginView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글 OAuth 로그인. 구글계정 인증 후 서버에 토큰 전송, 로그인 진행.
 */

public class GoogleLoginActivity extends Activity implements GameHelper.GameHelperListener {

    private static final String TAG = "GoogleLoginActivity";
    /**
     * Guards the static instance, and wraps the token task start in onSignInSucceeded.
     */
    private static final Object lock = new Object();
    /**
     * Static so the static requestDestroy can finish the current activity. It is set in onCreate
     * and cleared once finished or destroyed.
     */
    private static Activity instance;

    /**
     * Serves both as a request code, which makes onActivityResult start the token fetch, and as
     * the result code reported after a successful token login.
     */
    public static final int REQUEST_CODE_TOKEN_AUTH = 100;

    /**
     * Result codes reported to the caller via setResult. 500 is also the request code for the
     * recoverable-auth intent, so onActivityResult tests it in both roles.
     */
    public static final int ERROR_CODE_TOKEN_AUTH = 200;
    public static final int ERROR_CODE_GOOGLE_LOGIN = 300;
    public static final int ERROR_CODE_GOOGLE_PLAY_SERVICE = 400;
    public static final int ERROR_CODE_USER_RECOVERABLE_AUTH = 500;

    @Override
    public Resources getResources()
    {
        Resources resources;
        try {
            // Looks up getBaseContext by reflection and returns the base context's resources. Any
            // failure in the lookup or call falls back to the Activity's own resources.
            Method baseContextMethod = this.getClass().getMethod("getBaseContext");
            Context baseCtx = (Context) baseContextMethod.invoke(this);
            resources = baseCtx.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            resources = super.getResources();
        }
        return resources;
    }

    protected GoogleApiClient getApiClient() {
        // The client belongs to the shared helper, so every lifecycle method here reads the same
        // connection state.
        return OneBuildLoginService.getGameHelper().getApiClient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PopUtils.xiaozemaliya(this);
        SDKUtils.setUnCaughtHandler(this);

        Log.d(TAG, "onCreate");
        this.setContentView(ResourceUtil
                .getLayout("hsp_auth_toast_facebook_mapping_translucent"));

        instance = this;
        // The attempt limit and setup, which registers this activity as the helper's listener,
        // must be in place before the sign-in is begun.
        OneBuildLoginService.getGameHelper()
                .setMaxAutoSignInAttempts(9999);
        OneBuildLoginService.getGameHelper().setup(this);
        OneBuildLoginService.getGameHelper().beginUserInitiatedSignIn();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        Log.d(TAG, "isConnected() : " + getApiClient().isConnected());
        Log.d(TAG, "isConnectOnStart() : " + OneBuildLoginService.getGameHelper().isConnectOnStart());
        Log.d(TAG, "isUserInitiatedSignIn() : " + OneBuildLoginService.getGameHelper().isUserInitiatedSignIn());

        // Asks the helper to connect only when it is set to connect on start and is not already
        // connected, so a return to this screen does not start a second connection.
        if (OneBuildLoginService.getGameHelper().isConnectOnStart() &&
                !getApiClient().isConnected()) {
            OneBuildLoginService.getGameHelper().onStart(this);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        PopUtils.hideWindow(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        synchronized(lock) {
            // Clears the static reference only if it still points at this instance, so a newer
            // instance keeps its own.
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        PopUtils.showWindow(this);

        // A sign-in the helper marks as cancelled is reported as ERROR_CODE_GOOGLE_LOGIN and the
        // activity closes.
        if (OneBuildLoginService.getGameHelper().isSignInCancelled()) {
            setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
            requestDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Keeps the latest intent so later setResult calls hand that one back to the caller.
        if (intent != null)
            setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.d(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + responseCode);
        Log.d(TAG, "onActivityResult : " + OneBuildLoginService.getGameHelper().isConnecting());

        // Request 100, or 500 with RESULT_OK after the user granted consent, retries the token
        // fetch. 400 reports a login error, and 500 with any other response reports 500. Other
        // codes go to the helper only while it is still connecting; otherwise sign-in is reported
        // as failed.
        if (requestCode == REQUEST_CODE_TOKEN_AUTH ||
                (requestCode == ERROR_CODE_USER_RECOVERABLE_AUTH && responseCode == RESULT_OK)) {
            getAndUseAuthTokenInAsyncTask();
        } else if (requestCode == ERROR_CODE_GOOGLE_PLAY_SERVICE) {
            setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
            finish();
        } else if (requestCode == ERROR_CODE_USER_RECOVERABLE_AUTH){
            setResult(ERROR_CODE_USER_RECOVERABLE_AUTH, getIntent());
            finish();
        } else {
            if (!OneBuildLoginService.getGameHelper().isConnecting()) {
                setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
                finish();
            } else {
                super.onActivityResult(requestCode, responseCode, intent);
                // Error dialogs are off only while the helper handles this result, then switched
                // back on.
                OneBuildLoginService.getGameHelper().setShowErrorDialogs(false);

                OneBuildLoginService.getGameHelper().onActivityResult(requestCode, responseCode, intent);

                OneBuildLoginService.getGameHelper().setShowErrorDialogs(true);
            }
        }
    }

    @Override
    public void onSignInFailed() {
        Log.d(TAG, "onSignInFailed");

        setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
        GoogleLoginActivity.requestDestroy();
    }

    @Override
    public void onSignInSucceeded() {
        Log.d(TAG, "onSignInSucceeded");

        // Marked before the token fetch. The success and error paths of the fetch reset it to
        // INIT.
        LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.NOT_HSP_LOGIN);

        try {
            synchronized(lock) {
                // Only the task start is inside the lock; the fetch itself runs later on a
                // background thread.
                getAndUseAuthTokenInAsyncTask();
            }
        } catch (Exception e) {
            setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
            finish();
        }
    }

    /**
     * Runs off the main thread because the Google token calls block. The previously saved token is
     * cleared first, so getToken returns a new token instead of the cached one.
     */
    void getAndUseAuthTokenBlocking() {
        Log.d(TAG, "getAndUseAuthTokenBlocking");
        try {
            if (PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken",null) != null) {
                GoogleAuthUtil.clearToken(this,
                        PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null));
            }

            final String token = GoogleAuthUtil.getToken(
                    this,
                    Plus.AccountApi.getAccountName(getApiClient()),
                    "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me profile");

            // Saved so the next call can clear it before asking again.
            PreferenceUtil.savePreference("silos.login.google.accesstoken", token);

            final LncIdpInfo info = LncInfoManager
                    .getIdpInfo("google");

            final String snsClientId = info.getId();
            final String appId = info.getClientId();

            // Query parameters are appended to the configured base URL. Only the Google token is
            // URL-encoded; the IdP entry's client id goes in as clientId and its id as
            // snsClientId, both unencoded.
            String tokenUrl = LncInfoManager.getLoginUrlMap().get("toastLoginUrl");
            tokenUrl += "tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=google";
            tokenUrl += "&clientId="+appId+"&snsClientId="+snsClientId+"&snsToken="+ StringUtil.getUrlEncodedString(token);

            final String type = GoogleLoginView.type;
            Log.d(TAG, "type:[" + type + "] overwrite:[" + GoogleLoginView.overwriteYN + "]");
            // Type "mapping" with overwrite "Y" in any case gives OVERWRITE_MAPPING, and "mapping"
            // with any other value gives MAPPING. Any other type, including null, gives LOGIN.
            final LoginUtil.LoginType loginType = "mapping".equals(type) ?
                    (GoogleLoginView.overwriteYN.equalsIgnoreCase("Y") ?
                            LoginUtil.LoginType.OVERWRITE_MAPPING : LoginUtil.LoginType.MAPPING)
                    : LoginUtil.LoginType.LOGIN;

            LoginUtil.OAuthLoginCallback loginCB = new LoginUtil.OAuthLoginCallback() {
                @Override
                public void onOAuthLoginListener() {
                    // Successful login: reset the Google result type, report 100 and finish.
                    Log.d(TAG, "onOAuthLoginListener");
                    LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
                    setResult(REQUEST_CODE_TOKEN_AUTH, GoogleLoginActivity.this.getIntent());
                    requestDestroy();
                }

                @Override
                public void onClick(JSONObject redirectJson) {
                    // A null JSON means no redirect is available. The stored login result is
                    // passed on, Google is signed out and the result is handled.
                    Log.d(TAG, "there is error in getOAuthToken");
                    if (redirectJson == null){
                        HSPSilosService.setLoginResult(LoginUtil.mResultObj);
                        OneBuildLoginService.googleLogout();
                        LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
                        LoginUtil.handleResult(LoginUtil.mResultObj);
                    }
                    else{
                        try {
                            // The redirect path finishes this activity before launching the web
                            // login view, so the caller gets result 100 while the web view carries
                            // on.
                            HSPUiLauncher.getInstance().closeAllView();
                            LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
                            setResult(REQUEST_CODE_TOKEN_AUTH, GoogleLoginActivity.this.getIntent());
                            requestDestroy();
                            final HSPUiUri uri = HSPUiFactory.getUiUri("auth.login.webview");
                            uri.setParameter("weburl", redirectJson.getString("redirectURL"));
                            uri.setParameter("LoginType", String.valueOf(loginType.getValue()));
                            uri.setParameter("oAuthProviderName", "google");
                            uri.setParameter("_closecurrentview", "true");
                            uri.setParameter("_topbarShow", "true");

                            DialogManager.closeAllProgressDialog();
                            HSPUiLauncher.getInstance().launch(uri);

                            // The listener fires on every view close. It acts only for this web
                            // view or a null uri, the latter being what
                            // HSPUiActivity.requestDestroy sends. It then removes itself, so the
                            // cancel result 16389 is reported at most once.
                            ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener(){
                                @Override
                                public void onCloseView(final HSPUiUri u) {
                                    if (u == null || u == uri){
                                        Log.d(TAG, "CloseViewEvent.onCloseView: " + u);
                                        ViewEventManager.removeCloseViewEventListener(this);

                                        HSPResult result = HSPResult.getResult("LOGINSERVICE", 16389, "cancel by User");
                                        HSPSilosService.setLoginResult(result);
                                        OneBuildLoginService.googleLogout();
                                        LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
                                        LoginUtil.handleResult(result);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A redirect JSON without redirectURL is handled like the null case.
                            HSPSilosService.setLoginResult(LoginUtil.mResultObj);
                            OneBuildLoginService.googleLogout();
                            LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
                            LoginUtil.handleResult(LoginUtil.mResultObj);
                        }
                    }
                }
            };

            LoginUtil.loginByOAuthWithTokenUrl(tokenUrl, loginType, loginCB);
        } catch (UserRecoverableAuthException userAuthEx) {

            // The user must grant consent. The current device orientation is requested, then the
            // consent screen is started, and its result returns to onActivityResult under request
            // code 500.
            Log.d(TAG, "DeviceController.getOrientation() : " + DeviceController.getOrientation());
            setRequestedOrientation(DeviceController.getOrientation());

            startActivityForResult(userAuthEx.getIntent(), ERROR_CODE_USER_RECOVERABLE_AUTH);
        }

        catch (Exception authEx) {
            // Any other failure reports 200, resets the result type and finishes.
            Log.e(TAG, "GET TOKEN ERROR", authEx);
            setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
            LoginUtil.setGGLoginResultType(LoginUtil.GGLoginResultType.INIT);
            requestDestroy();
        }
    }

    /**
     * Moves the blocking fetch off the caller's thread; GoogleAuthUtil.getToken is not allowed on
     * the main thread.
     */
    void getAndUseAuthTokenInAsyncTask() {
        Log.d(TAG, "getAndUseAuthTokenInAsyncTask");

        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    getAndUseAuthTokenBlocking();
                } catch (Exception e) {
                    setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
                    finish();
                }

                return null;
            }

        };

        // Started with a single null parameter; the task's null return value is not used.
        task.execute((Void)null);
    }

    public static void requestDestroy() {
        // Finishes the current instance at most once; later calls do nothing until onCreate sets a
        // new instance.
        Log.d(TAG, "requestDestroy");
        synchronized(lock) {
            if (instance != null) {
                instance.finish();
                instance = null;
            }
        }
    }

}
