// Stand-in for the real Google Sign-In class com.google.android.gms.common.SignInButton, for running the app here.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "Sign in with Google" button. The stand-in has one look, whatever size and colour scheme are
 * set.
 */
public class SignInButton extends Button {
  public static final int SIZE_WIDE = 1;
  public static final int COLOR_DARK = 0;

  public SignInButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSize(int buttonSize) {
  }

  public void setColorScheme(int colorScheme) {
  }
}
