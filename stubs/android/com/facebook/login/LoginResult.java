// Stand-in for the real Facebook SDK class com.facebook.login.LoginResult, for running the app here.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful Facebook login.
 */
public class LoginResult {
  private final AccessToken accessToken;

  LoginResult(AccessToken accessToken) {
    this.accessToken = accessToken;
  }

  public AccessToken getAccessToken() {
    return accessToken;
  }
}
