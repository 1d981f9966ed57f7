/*
 * Signals that a cache-only read found no stored copy, and can show its message in an alert titled
 * "Api Error" with a single OK button.
 */
package org.caltetor.app.web.cache;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class CacheUnavailableException extends Exception {

  CacheUnavailableException(String msg) {
    super(msg);
  }

  public void showDialog(Context c) {
    String msg = getMessage();
    new AlertDialog.Builder(c).setTitle("Api Error")
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
