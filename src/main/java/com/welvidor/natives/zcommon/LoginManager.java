package com.welvidor.natives.zcommon;

/**
 * Whether the app's session is running: the main page, reached after the splash screen's login,
 * is alive. Launches from a push or a link go straight to their target then, and through the
 * splash screen's login otherwise.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private boolean mainPageAlive;

    public static LoginManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return mainPageAlive;
    }

    public void setMainPageAlive(boolean alive) {
        mainPageAlive = alive;
    }
}
