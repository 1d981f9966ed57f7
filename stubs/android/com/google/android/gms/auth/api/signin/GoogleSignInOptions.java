// Stand-in for the real Google Sign-In class com.google.android.gms.auth.api.signin.GoogleSignInOptions, for running the app here.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

/**
 * What a Google sign-in asks for. An id token is given only when requestIdToken was called.
 */
public class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

  /**
   * The web client id given to requestIdToken, or null when no id token is asked for.
   */
  @Nullable
  final String serverClientId;

  private GoogleSignInOptions(@Nullable String serverClientId) {
    this.serverClientId = serverClientId;
  }

  public static final class Builder {
    @Nullable
    private String serverClientId;

    public Builder(GoogleSignInOptions options) {
      serverClientId = options.serverClientId;
    }

    /**
     * The local account's e-mail address is not handed out, so there is nothing to ask for.
     */
    public Builder requestEmail() {
      return this;
    }

    public Builder requestIdToken(String serverClientId) {
      this.serverClientId = serverClientId;
      return this;
    }

    public GoogleSignInOptions build() {
      return new GoogleSignInOptions(serverClientId);
    }
  }
}
