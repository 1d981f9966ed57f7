// Stand-in for the real Google Sign-In class com.google.android.gms.auth.api.signin.GoogleSignInClient, for running the app here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Signs in the one fixed local Google account.
 */
public class GoogleSignInClient {
  static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
  static final String EXTRA_ACCOUNT_ID = "stub.googleSignIn.accountId";
  static final String EXTRA_ID_TOKEN = "stub.googleSignIn.idToken";

  /**
   * Id of the local account; its id token is "stub-google-token:" followed by this id.
   */
  private static final String ACCOUNT_ID = "local-user";

  private final GoogleSignInOptions options;

  GoogleSignInClient(GoogleSignInOptions options) {
    this.options = options;
  }

  /**
   * The sign-in Intent already holds the local account: whoever answers it returns it as the result
   * data, which GoogleSignIn.getSignedInAccountFromIntent reads.
   */
  public Intent getSignInIntent() {
    final Intent intent = new Intent(ACTION_SIGN_IN);
    intent.putExtra(EXTRA_ACCOUNT_ID, ACCOUNT_ID);
    if (options.serverClientId != null) {
      intent.putExtra(EXTRA_ID_TOKEN, "stub-google-token:" + ACCOUNT_ID);
    }
    return intent;
  }

  /**
   * No account stays signed in between sign-ins, so there is nothing to end.
   */
  public Task<Void> signOut() {
    return Tasks.forResult(null);
  }
}
