// Stand-in for the Facebook login manager: this stand-in keeps no Facebook session to log out of.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
