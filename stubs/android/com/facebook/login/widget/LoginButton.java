// Stand-in for the real Facebook SDK class com.facebook.login.widget.LoginButton, for running the app here.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * A button that logs in with Facebook. A click signs the local identity in at once and hands the
 * result to the registered callback.
 */
public class LoginButton extends Button {
  @Nullable
  private FacebookCallback<LoginResult> callback;

  public LoginButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(v -> {
      if (callback != null) {
        callback.onSuccess(LoginManager.getInstance()
                                       .logIn());
      }
    });
  }

  /**
   * The local identity grants every permission asked for.
   */
  public void setReadPermissions(List<String> permissions) {
  }

  public void registerCallback(CallbackManager callbackManager,
                               FacebookCallback<LoginResult> callback) {
    this.callback = callback;
  }
}
