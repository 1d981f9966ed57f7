/*
 * Shows a splash screen that becomes a login screen. It waits for two conditions: a splash delay
 * has passed and the API cache has loaded. Whichever finishes last calls navigateToMainIfReady,
 * which opens the main screen in a cleared task. With a saved session, the cache load starts at
 * once. Without one, the end of the delay shows the login form. Email login, register-then-login,
 * Facebook sign-in and Google sign-in all save the returned session and then call loadCache.
 * Status text from cacheStatusSubject appears under the progress bar while the cache loads.
 */
package org.caltetor.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.OptionalValue;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;

import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.error.ApiError;
import org.caltetor.app.web.link.LoginResponse;

public class ActivityLogin extends AppActivity {

  /**
   * NoneShown and LoginShown look the same on screen. Both show the login form and hide the
   * register form.
   */
  public enum FormState {
    NoneShown,
    LoginShown,
    RegisterShown
  }

  private FormState formState = FormState.NoneShown;

  /**
   * Static, so status text published through publishCacheStatus reaches whichever login screen is
   * observing.
   */
  public static PublishSubject<OptionalValue<String>> cacheStatusSubject =
      PublishSubject.create();
  @BindView(R.id.coordinatorLayout)
  CoordinatorLayout coordinatorLayout;
  @BindView(R.id.cacheLoadingProgressBar)
  ProgressBar cacheLoadingProgressBar;
  @BindView(R.id.tvSponserText)
  TextView tvSponserText;
  @BindView(R.id.cacheLoadingStatusText)
  TextView cacheLoadingStatusText;


  @BindView(R.id.loginForm)
  LinearLayout loginForm;
  @BindView(R.id.etEmail)
  TextInputEditText etEmail;
  @BindView(R.id.etPassword)
  TextInputEditText etPassword;
  @BindView(R.id.btnLogIn)
  MaterialButton btnLogIn;
  @BindView(R.id.btnSignUp)
  MaterialButton btnSignUp;
  @BindView(R.id.btnLoginWithFacebook)
  LoginButton btnLoginWithFacebook;
  @BindView(R.id.btnLoginWithGoogle)
  SignInButton btnLoginWithGoogle;
  @BindView(R.id.btnForgotPassword)
  MaterialButton btnForgotPassword;

  @BindView(R.id.registerForm)
  LinearLayout registerForm;
  @BindView(R.id.etRegisterFirstName)
  TextInputEditText etRegisterFirstName;
  @BindView(R.id.etRegisterLastName)
  TextInputEditText etRegisterLastName;
  @BindView(R.id.etRegisterEmail)
  TextInputEditText etRegisterEmail;
  @BindView(R.id.etRegisterPassword)
  TextInputEditText etRegisterPassword;
  @BindView(R.id.btnRegister)
  MaterialButton btnRegister;

  /**
   * Set by the splash runnable. Both it and cacheLoaded must be true before the main screen opens.
   */
  private boolean delayElapsed;
  /**
   * Set only when the whole loadCache chain completes.
   */
  private boolean cacheLoaded;
  /**
   * Stays null until setupFacebookLogin runs, so onActivityResult checks it first.
   */
  @Nullable
  private CallbackManager callbackManager;
  /**
   * Built with no looper, so it runs the splash runnable on the thread that created the activity.
   */
  private final Handler splashHandler = new Handler();

  /**
   * Sets up two subscriptions, one showing status messages and one running the cache chain. Both
   * are registered through addDisposable.
   */
  private void loadCache() {
    // Subscribes before the chain starts, because a PublishSubject does not replay, so a message
    // published earlier would never reach this screen.
    cacheStatusSubject.subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Observer<OptionalValue<String>>() {
                        @Override
                        public void onSubscribe(final Disposable d) {
                          addDisposable(d);
                        }

                        @Override
                        public void onNext(final OptionalValue<String> message) {
                          // Text appears only for a message that has a value while the progress
                          // bar is on screen. Otherwise it turns INVISIBLE, which keeps its layout
                          // space.
                          if (message.isPresent() && cacheLoadingProgressBar.isShown()) {
                            cacheLoadingStatusText.setVisibility(
                                View.VISIBLE);
                            cacheLoadingStatusText.setText(
                                message.get());
                          } else {
                            cacheLoadingStatusText.setVisibility(
                                View.INVISIBLE);
                          }

                        }

                        @Override
                        public void onError(final Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                      });

    // The steps run in order: prefetch everything, publish "Loading Queue", then sync the queue.
    // If any step fails, the rest are skipped and onError runs.
    ApiCacheManager.getInstance(this)
                   .prefetchAll()
                   .andThen(publishCacheStatus("Loading Queue"))
                   .andThen(QueueRepository.getInstance(this)
                                     .syncQueue())
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new
                       CompletableObserver() {
                         @Override
                         public void onSubscribe(final Disposable d) {
                           addDisposable(d);
                           // During a login, setLoading(true) is still on, so this extra bar stays
                           // hidden and only one indicator shows.
                           if (!isLoading()) {
                             cacheLoadingProgressBar.setVisibility(
                                 View.VISIBLE);
                           }
                         }

                         @Override
                         public void onError(final Throwable e) {
                           setLoading(
                               false);
                           cacheLoadingProgressBar.setVisibility(
                               View.GONE);
                           // Any failure in the chain is wrapped in an ApiError to build the
                           // dialog.
                           final ApiError error = new ApiError(e);
                           final Dialog dialog = error.showDialog(getActivity());
                           // If no dialog is returned, nothing is logged and the screen stays
                           // open.
                           if (dialog != null) {
                             ErrorLogger.e("ActivityLogin",
                                           "Cache Failure: " + error.resolveMessage(getContext()),
                                           new ErrorLogger.ErrorInfo());
                             dialog.setOnDismissListener(dialogInterface -> {
                               // Closing the error dialog closes this screen.
                               finish();
                             });
                           }
                         }

                         @Override
                         public void onComplete() {
                           // Set before the navigation check. If the splash delay is still
                           // running, its runnable does the navigation later.
                           cacheLoaded = true;
                           cacheLoadingProgressBar.setVisibility(
                               View.GONE);
                           cacheLoadingStatusText.setVisibility(
                               View.GONE);
                           navigateToMainIfReady();
                         }
                       });
  }

  @OnClick
  void onCreateAccountClicked() {
    formState = FormState.RegisterShown;
    updateFormVisibility();
  }

  @OnClick
  void onForgotClicked() {
    // Opens a fixed web page through IntentUtils instead of a password-reset form in the app.
    IntentUtils.openUrl(this, "https://www.learning.example/");
  }

  @OnClick
  void onLogin() {
    // Both values are sent exactly as typed, with no trimming or empty check here. Rejections come
    // back through onApiError.
    final String username = etEmail.getText()
                                   .toString();
    final String password = etPassword.getText()
                                      .toString();

    final JsonObject data = new JsonObject();
    data.addProperty("email", username);
    data.addProperty("password", password);

    ApiServiceHolder.getApi(this)
                    .login(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<LoginResponse>() {
                      @Override
                      public void onSubscribe(final Disposable d) {
                        // Loading stays on after success. It is turned off only on an API error,
                        // or by the cache chain's onError.
                        setLoading(true);
                        addDisposable(d);
                      }

                      @Override
                      public void onApiError(final ApiError error) {
                        setLoading(false);
                        error.showDialog(getActivity());
                      }

                      @Override
                      public void onSuccess(final LoginResponse result) {
                        // The session is saved before loadCache starts, so the cache load begins
                        // only after it. After a login, delayElapsed is already true, so a
                        // successful cache load opens the main screen at once.
                        getApp().saveSession(result);
                        loadCache();
                      }
                    });
  }

  @OnClick
  void onRegister() {
    final String username = etRegisterEmail.getText()
                                           .toString();
    final String password = etRegisterPassword.getText()
                                              .toString();
    final String firstName = etRegisterFirstName.getText()
                                                .toString();
    final String lastname = etRegisterLastName.getText()
                                              .toString();

    final JsonObject data = new JsonObject();
    data.addProperty("email", username);
    data.addProperty("password", password);
    // The email is sent both as the email and as the username.
    data.addProperty("username", username);
    data.addProperty("firstname", firstName);
    data.addProperty("lastname", lastname);
    data.addProperty("yualbum", "no");

    ApiServiceHolder.getApi(this)
                    .register(data)
                    .flatMap(response -> {
                      final JsonObject loginData = new JsonObject();
                      loginData.addProperty("email", username);
                      loginData.addProperty("password", password);

                      return ApiServiceHolder.getApi(this)
                                             .login(loginData);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<LoginResponse>() {
                      @Override
                      public void onSubscribe(final Disposable d) {
                        setLoading(true);
                        addDisposable(d);
                      }

                      @Override
                      public void onApiError(final ApiError error) {
                        setLoading(false);
                        error.showDialog(getActivity());
                      }

                      @Override
                      public void onSuccess(final LoginResponse result) {
                        getApp().saveSession(result);

                        loadCache();
                      }
                    });
  }

  /**
   * Each call creates new Facebook and Google sign-in setups.
   */
  private void showLoginForm() {
    formState = FormState.LoginShown;
    updateFormVisibility();

    setupFacebookLogin();
    setupGoogleLogin();
  }

  private void navigateToMainIfReady() {
    // Example: a logged-in user's cache loads in 1200 ms, but with the 3000 ms delay the splash
    // runnable opens the main screen at 3000 ms.
    if (cacheLoaded && delayElapsed) {
      final Intent intent = new IntentBuilder().build(getContext(),
                                                                          ActivityMain.class);
      // Clearing the task removes this screen, so back cannot return to the login screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

      startActivity(intent);
      overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
    }
  }

  /**
   * The request code for the Google sign-in intent, matched in onActivityResult.
   */
  private static final int RC_SIGN_IN = 1;

  private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      // getResult throws ApiException when sign-in failed. That case is only logged with its
      // status code, and no dialog is shown.
      final GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      // An account with no ID token produces no request and no message.
      if (account.getIdToken() != null) {
        final JsonObject data = new JsonObject();
        data.addProperty("accessToken", account.getIdToken());
        data.addProperty("openIDProvider", "google.com");

        ApiServiceHolder.getApi(getActivity())
                        .loginExternal(data)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<LoginResponse>() {

                          @Override
                          public void onSubscribe(final Disposable d) {
                            setLoading(true);
                            addDisposable(d);
                          }

                          @Override
                          public void onApiError(final ApiError error) {
                            setLoading(false);
                            error.showDialog(getActivity());
                          }

                          @Override
                          public void onSuccess(final LoginResponse result) {
                            getApp().saveSession(result);

                            loadCache();
                          }
                        });
      }
    }
    catch (final ApiException e) {
      ErrorLogger.e("ActivityLogin",
                    "signInResult:failed code=" + e.getStatusCode(),
                    e);
    }
  }

  /**
   * Completable that publishes the given status text to {@link #cacheStatusSubject}.
   */
  public static Completable publishCacheStatus(@Nullable String status) {
    // fromAction publishes only when subscribed. Inside loadCache that means after prefetchAll
    // completes.
    return Completable.fromAction(() -> {
      cacheStatusSubject.onNext(OptionalValue.of(status));
    });
  }

  private void setupFacebookLogin() {
    // A new manager each time. onActivityResult hands results to whichever one was created last.
    callbackManager = CallbackManager.Factory.create();

    final AccessToken accessToken = AccessToken.getCurrentAccessToken();
    final boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
    // A still-valid Facebook token is logged out, so the button always starts a new sign-in.
    if (isLoggedIn) {
      LoginManager.getInstance()
                  .logOut();
    }

    // Asks only for the email permission.
    btnLoginWithFacebook.setReadPermissions(Arrays.asList("email"));
    btnLoginWithFacebook.registerCallback(callbackManager,
                                          new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // A result with no access token does nothing, so loading is never turned on.
        if (loginResult != null && loginResult.getAccessToken() != null) {
          final JsonObject data = new JsonObject();
          data.addProperty("accessToken",
                           loginResult.getAccessToken()
                                      .getToken());
          data.addProperty("openIDProvider", "facebook.com");

          ApiServiceHolder.getApi(getActivity())
                          .loginExternal(data)
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new ErrorObserver<LoginResponse>() {

                            @Override
                            public void onSubscribe(final Disposable d) {
                              setLoading(true);
                              addDisposable(d);
                            }

                            @Override
                            public void onApiError(final ApiError error) {
                              setLoading(false);
                              error.showDialog(getActivity());
                            }

                            @Override
                            public void onSuccess(final LoginResponse result) {
                              getApp().saveSession(result);

                              loadCache();
                            }
                          });
        }
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onError(FacebookException exception) {
        // Facebook errors go through ApiError to get the same dialog as API errors.
        final ApiError error = new ApiError(exception);
        error.showDialog(getActivity());
      }
    });
  }

  private void setupGoogleLogin() {
    // Requests an ID token for the web client id resource, because handleGoogleSignInResult sends
    // only that token to the backend.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                                                                                  .requestEmail()
                                                                                                  .requestIdToken(
                                                                                                      getString(
                                                                                                          R.string.default_web_client_id))
                                                                                                  .build();
    final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                                                                          gso);
    // Signs out any earlier Google account before the button is wired up.
    mGoogleSignInClient.signOut();
    btnLoginWithGoogle.setSize(SignInButton.SIZE_WIDE);
    btnLoginWithGoogle.setColorScheme(SignInButton.COLOR_DARK);
    btnLoginWithGoogle.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent,
                               RC_SIGN_IN);
      }
    });
  }

  private void updateFormVisibility() {
    setupRootLayout(coordinatorLayout,
                                        null,
                                        false);
    // Example: NoneShown shows the login form, the same as LoginShown.
    if (formState == FormState.NoneShown || formState == FormState.LoginShown) {
      loginForm.setVisibility(View.VISIBLE);
      registerForm.setVisibility(View.GONE);
    } else if (formState == FormState.RegisterShown) {
      loginForm.setVisibility(View.GONE);
      registerForm.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected boolean handleBackPressed() {
    // Back on the register form returns to login, but not while a request is running. In that case
    // the base class handles it.
    if (formState == FormState.RegisterShown && !isLoading()) {
      formState = FormState.LoginShown;
      updateFormVisibility();
      return true;
    }

    return super.handleBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent data) {
    // Every result goes to the Facebook callback manager first. The Google result is handled only
    // for RC_SIGN_IN.
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode,
                                       resultCode,
                                       data);
    }

    if (requestCode == RC_SIGN_IN) {
      final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(
          data);
      handleGoogleSignInResult(task);
    }

    super.onActivityResult(requestCode,
                           resultCode,
                           data);
  }

  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    ButterKnife.bind(this);
    // Screen tracking is on only when no session exists.
    setScreenTracking(
        !getApp().isLoggedIn(),
        "Login");
    setupText();
    tvSponserText.setText(
        ViewUtils.getFormattedTitle(this));

    delayElapsed = false;
    cacheLoaded = false;
    // The splash lasts 3000 ms by default, or 500 ms when the shortDelay extra is true.
    long delayMillis = 3000;
    if (getIntent() != null) {
      if (getIntent().getBooleanExtra("shortDelay",
                                      false)) {
        delayMillis = 500;
      }
      // A non-empty fromError extra is shown in a dialog over the splash screen.
      if (!TextUtils.isEmpty(getIntent().getStringExtra("fromError"))) {
        new AlertDialog.Builder(this)
            .setMessage(getIntent().getStringExtra("fromError"))
            .setPositiveButton(android.R.string.ok,
                               null)
            .show();
      }
    }
    splashHandler.postDelayed(() -> {
      delayElapsed = true;
      // The session is checked again when the delay ends. Without a session the login form
      // appears, and with one the screen moves on if the cache has already loaded.
      if (!getApp().isLoggedIn()) {
        showLoginForm();
      } else {
        navigateToMainIfReady();
      }
    },
                              delayMillis);
    if (getApp().isLoggedIn()) {
      // Starts at once, so the cache load overlaps the splash delay instead of following it.
      loadCache();
    }
  }

  @Override
  protected void onDestroy() {
    // The splash delay must not run on a screen that is gone.
    splashHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  @NonNull
  public String getScreenName() {
    return "ActivityLogin";
  }

  @SuppressLint("SetTextI18n")
  private void setupText() {
  }
}
