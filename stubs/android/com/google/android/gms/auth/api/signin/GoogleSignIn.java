// Stand-in for the real Google Sign-In class com.google.android.gms.auth.api.signin.GoogleSignIn, for running the app here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Entry points of Google sign-in.
 */
public final class GoogleSignIn {
  private GoogleSignIn() {
  }

  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
    return new GoogleSignInClient(options);
  }

  /**
   * Reads the account from the result data of the sign-in Intent. Without an account (no data, as
   * when the sign-in was cancelled) the task fails with an ApiException.
   */
  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
    if (data == null || !data.hasExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID)) {
      return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
    }
    return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN)));
  }
}
