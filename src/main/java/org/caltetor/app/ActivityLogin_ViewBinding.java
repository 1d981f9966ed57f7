/*
 * Binds the login screen's views into an ActivityLogin and connects four of its buttons to click
 * handlers, then reverses both steps on unbind. The constructor looks up each required view in the
 * source hierarchy by id, casts it to the expected widget type and stores it in the target's
 * fields. The four clickable views are also kept in this object so their listeners can be removed
 * later. unbind may run only once after construction; it nulls the target's fields, detaches the
 * listeners and then calls the superclass unbind.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class ActivityLogin_ViewBinding extends AppActivity_ViewBinding {
  /**
   * Holds the activity until unbind; a null value marks the bindings as already cleared.
   */
  private ActivityLogin target;

  /**
   * The four View fields keep the buttons that received click listeners, so unbind can detach them
   * without another lookup.
   */
  private View loginView;

  private View forgotPasswordView;

  private View signUpView;

  private View registerView;

  @UiThread
  public ActivityLogin_ViewBinding(ActivityLogin target, View source) {
    // The superclass constructor runs first, so its bindings on the same target are in place
    // before this class adds its own.
    super(target, source);
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted description is only used in that error message.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.tvSponserText = Utils.findRequiredViewAsType(source, R.id.tvSponserText, "field 'tvSponserText'", TextView.class);
    target.loginForm = Utils.findRequiredViewAsType(source, R.id.loginForm, "field 'loginForm'", LinearLayout.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", TextInputEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", TextInputEditText.class);
    // Each clickable button is looked up once as a plain View, then cast for the field, so the
    // same instance fills the field and receives the listener.
    view = Utils.findRequiredView(source, R.id.btnLogIn, "field 'btnLogIn' and method 'onLogin'");
    target.btnLogIn = Utils.castView(view, R.id.btnLogIn, "field 'btnLogIn'", MaterialButton.class);
    loginView = view;
    // The debouncing listener ignores a click that arrives in quick succession after another, so a
    // double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnForgotPassword, "field 'btnForgotPassword' and method 'onForgotClicked'");
    target.btnForgotPassword = Utils.castView(view, R.id.btnForgotPassword, "field 'btnForgotPassword'", MaterialButton.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignUp, "field 'btnSignUp' and method 'onCreateAccountClicked'");
    target.btnSignUp = Utils.castView(view, R.id.btnSignUp, "field 'btnSignUp'", MaterialButton.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateAccountClicked();
      }
    });
    target.btnLoginWithFacebook = Utils.findRequiredViewAsType(source, R.id.btnLoginWithFacebook, "field 'btnLoginWithFacebook'", LoginButton.class);
    target.btnLoginWithGoogle = Utils.findRequiredViewAsType(source, R.id.btnLoginWithGoogle, "field 'btnLoginWithGoogle'", SignInButton.class);
    target.registerForm = Utils.findRequiredViewAsType(source, R.id.registerForm, "field 'registerForm'", LinearLayout.class);
    target.etRegisterEmail = Utils.findRequiredViewAsType(source, R.id.etRegisterEmail, "field 'etRegisterEmail'", TextInputEditText.class);
    target.etRegisterPassword = Utils.findRequiredViewAsType(source, R.id.etRegisterPassword, "field 'etRegisterPassword'", TextInputEditText.class);
    target.etRegisterFirstName = Utils.findRequiredViewAsType(source, R.id.etRegisterFirstName, "field 'etRegisterFirstName'", TextInputEditText.class);
    target.etRegisterLastName = Utils.findRequiredViewAsType(source, R.id.etRegisterLastName, "field 'etRegisterLastName'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btnRegister, "field 'btnRegister' and method 'onRegister'");
    target.btnRegister = Utils.castView(view, R.id.btnRegister, "field 'btnRegister'", MaterialButton.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegister();
      }
    });
    target.cacheLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.cacheLoadingProgressBar, "field 'cacheLoadingProgressBar'", ProgressBar.class);
    target.cacheLoadingStatusText = Utils.findRequiredViewAsType(source, R.id.cacheLoadingStatusText, "field 'cacheLoadingStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityLogin target = this.target;
    // A second unbind call fails here instead of silently nulling fields that may have been bound
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the work below, so any later unbind call hits the check
    // above.
    this.target = null;

    target.coordinatorLayout = null;
    target.tvSponserText = null;
    target.loginForm = null;
    target.etEmail = null;
    target.etPassword = null;
    target.btnLogIn = null;
    target.btnForgotPassword = null;
    target.btnSignUp = null;
    target.btnLoginWithFacebook = null;
    target.btnLoginWithGoogle = null;
    target.registerForm = null;
    target.etRegisterEmail = null;
    target.etRegisterPassword = null;
    target.etRegisterFirstName = null;
    target.etRegisterLastName = null;
    target.btnRegister = null;
    target.cacheLoadingProgressBar = null;
    target.cacheLoadingStatusText = null;

    // Removing each listener drops the anonymous class's reference to the activity, so the views
    // no longer keep it alive.
    loginView.setOnClickListener(null);
    loginView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    registerView.setOnClickListener(null);
    registerView = null;

    // The superclass unbind is called last, after this class has cleared its own fields.
    super.unbind();
  }
}
