// Stand-in for the real Facebook SDK class com.facebook.AccessToken, for running the app here.
package com.facebook;

import androidx.annotation.Nullable;

/**
 * A Facebook access token. The current one is set by a stand-in login and cleared by logOut.
 */
public class AccessToken {
  @Nullable
  private static AccessToken currentAccessToken;

  private final String token;

  public AccessToken(String token) {
    this.token = token;
  }

  @Nullable
  public static AccessToken getCurrentAccessToken() {
    return currentAccessToken;
  }

  public static void setCurrentAccessToken(@Nullable AccessToken accessToken) {
    currentAccessToken = accessToken;
  }

  public String getToken() {
    return token;
  }

  /**
   * Stand-in tokens do not expire.
   */
  public boolean isExpired() {
    return false;
  }
}
