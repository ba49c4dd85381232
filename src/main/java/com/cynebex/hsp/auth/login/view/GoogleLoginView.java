package com.cynebex.hsp.auth.login.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.cynebex.hsp.auth.login.LoginUtil;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.HSPUiView;

/**
 * The SDK view of the Google login: starts GoogleLoginActivity for a result, then closes. The uri's
 * type ("login" or "mapping") and overwriteYN are what the activity logs in with.
 */
public class GoogleLoginView extends HSPUiView {
    public static String type;
    public static String overwriteYN;

    public GoogleLoginView(HSPUiUri uri) {
        super(uri);
        type = uri.getParameter("type");
        overwriteYN = uri.getParameter("overwriteYN") == null ? "N" : uri.getParameter("overwriteYN");
    }

    @Override
    protected View onCreateView(Activity activity) {
        activity.startActivityForResult(new Intent(activity, GoogleLoginActivity.class), GoogleLoginActivity.REQUEST_CODE_TOKEN_AUTH);
        return new View(activity);
    }

    /**
     * Any result but 100 is a failed login; a cancel counts as the user's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != GoogleLoginActivity.REQUEST_CODE_TOKEN_AUTH) {
            int code = resultCode == Activity.RESULT_CANCELED ? 16389 : resultCode;
            LoginUtil.handleResult(HSPResult.getResult("LOGINSERVICE", code, "google login result " + resultCode));
        }
        HSPUiLauncher.getInstance().closeView(this);
    }
}
