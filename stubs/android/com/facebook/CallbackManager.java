// Stand-in for the real Facebook SDK class com.facebook.CallbackManager, for running the app here.
package com.facebook;

import android.content.Intent;

/**
 * Takes the activity results meant for the Facebook SDK.
 */
public interface CallbackManager {
  /**
   * Returns true when the result was Facebook's and has been handled.
   */
  boolean onActivityResult(int requestCode, int resultCode, Intent data);

  class Factory {
    public static CallbackManager create() {
      // The stand-in login opens no Facebook screen, so no activity result is ever Facebook's.
      return (requestCode, resultCode, data) -> false;
    }
  }
}
