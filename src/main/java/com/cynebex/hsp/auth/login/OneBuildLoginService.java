/*
 * Keeps one GameHelper for the whole process, made when the class loads; googleLogout signs that
 * same helper out.
 */
package com.cynebex.hsp.auth.login;

import com.google.example.games.basegameutils.GameHelper;

/**
 * Holds the SDK's one Google sign-in helper.
 */
public final class OneBuildLoginService {
    private static final GameHelper gameHelper = new GameHelper();

    public static GameHelper getGameHelper() {
        return gameHelper;
    }

    public static void googleLogout() {
        gameHelper.signOut();
    }
}
