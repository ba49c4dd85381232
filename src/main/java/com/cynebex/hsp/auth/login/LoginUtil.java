package com.cynebex.hsp.auth.login;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login server's token login, and the answer to the login that waits for it.
 */
public final class LoginUtil {
    public enum GGLoginResultType {
        INIT,
        NOT_HSP_LOGIN,
    }

    public enum LoginType {
        LOGIN(0),
        MAPPING(1),
        OVERWRITE_MAPPING(2);

        private final int value;

        LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface OAuthLoginCallback {
        void onOAuthLoginListener();

        /**
         * redirectJson is the server's answer when it names a redirectURL, else null.
         */
        void onClick(JSONObject redirectJson);
    }

    /**
     * The last answer of the login server.
     */
    public static HSPResult mResultObj;

    private static volatile GGLoginResultType ggLoginResultType = GGLoginResultType.INIT;
    private static HSPCore.HSPLoginCB loginCB;

    public static void setGGLoginResultType(GGLoginResultType type) {
        ggLoginResultType = type;
    }

    /**
     * The callback that waits for the interactive login's result.
     */
    public static synchronized void setLoginCB(HSPCore.HSPLoginCB cb) {
        loginCB = cb;
    }

    /**
     * GETs url and keeps the answer as mResultObj. Success (a LOGIN sets the login result) goes to
     * cb.onOAuthLoginListener and then handleResult; failure to cb.onClick.
     */
    public static void loginByOAuthWithTokenUrl(String url, LoginType type, OAuthLoginCallback cb) throws IOException, JSONException {
        JSONObject answer;
        try (InputStream in = new URL(url).openStream()) {
            answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        mResultObj = HSPResult.getResult("LOGINSERVICE", answer.getInt("resultCode"), answer.optString("resultMessage"));
        if (!mResultObj.isSuccess()) {
            cb.onClick(answer.has("redirectURL") ? answer : null);
            return;
        }
        if (type == LoginType.LOGIN) {
            HSPSilosService.setLoginResult(mResultObj);
        }
        cb.onOAuthLoginListener();
        handleResult(mResultObj);
    }

    /**
     * Clears the SDK lock, answers the waiting login once and finishes GoogleLoginActivity if it is
     * still open.
     */
    public static void handleResult(HSPResult result) {
        HSPCore.HSPLoginCB cb;
        synchronized (LoginUtil.class) {
            cb = loginCB;
            loginCB = null;
        }
        HSPInternalState.setLock(false);
        if (cb != null) {
            cb.onLogin(result, result.isSuccess());
        }
        GoogleLoginActivity.requestDestroy();
    }
}
