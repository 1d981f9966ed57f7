// Stand-in for the real Facebook SDK class com.facebook.login.LoginManager, for running the app here.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Signs the one fixed local identity in and out.
 */
public class LoginManager {
  /**
   * Id of the local identity; its token is "stub-facebook-token:" followed by this id.
   */
  private static final String USER_ID = "local-user";

  private static final LoginManager instance = new LoginManager();

  public static LoginManager getInstance() {
    return instance;
  }

  /**
   * Makes the local identity's token the current one and returns it as a login result.
   */
  public LoginResult logIn() {
    final AccessToken accessToken = new AccessToken("stub-facebook-token:" + USER_ID);
    AccessToken.setCurrentAccessToken(accessToken);
    return new LoginResult(accessToken);
  }

  public void logOut() {
    AccessToken.setCurrentAccessToken(null);
  }
}
