// Stand-in for the real Google Sign-In class com.google.android.gms.auth.api.signin.GoogleSignInAccount, for running the app here.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {
  @Nullable
  private final String idToken;

  GoogleSignInAccount(@Nullable String idToken) {
    this.idToken = idToken;
  }

  /**
   * Null unless the sign-in options asked for an id token.
   */
  @Nullable
  public String getIdToken() {
    return idToken;
  }
}
