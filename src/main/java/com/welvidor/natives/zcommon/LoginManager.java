package com.welvidor.natives.zcommon;

/**
 * Whether an account is logged in (the user loaded in this run of the app has a uid), and whether
 * the main page is alive. Launches from a push or a link go straight to their target when an
 * account is logged in, and through the splash screen's login otherwise; clearing the uid (as a
 * zone switch does) sends them through the login again.
 */
public class LoginManager {

    /**
     * The one instance, created when the class loads.
     */
    private static final LoginManager instance = new LoginManager();

    private boolean mainPageAlive;

    public static LoginManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        // A uid above 0 means logged in; 0 or below means not.
        return CommonData.getCurrentUid() > 0;
    }

    public void setMainPageAlive(boolean alive) {
        mainPageAlive = alive;
    }
}
