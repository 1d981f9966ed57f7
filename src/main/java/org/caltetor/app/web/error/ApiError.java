/*
 * Turns a failed API call's Throwable into something the UI can show. The constructor sorts the
 * throwable into a server message, a string resource, an HTTP status code or a cache flag.
 * resolveMessage then picks the text to display. showDialog either sends the user to login on a
 * 401 or shows an OK dialog, and showDialogForFragment reaches showDialog through the fragment's
 * activity.
 */
package org.caltetor.app.web.error;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.fragment.BaseActivity;
import app.fragment.TransitionFragment;

import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.caltetor.app.ActivityLogin;
import org.caltetor.app.MyApp;
import org.caltetor.app.R;
import org.caltetor.app.web.GsonUtil;

import retrofit2.HttpException;
import retrofit2.Response;

public class ApiError {

	private String message;
	/**
	 * -1 means no string resource was chosen; resolveMessage checks for this value before using
	 * it.
	 */
	private int messageResId = -1;
	private int statusCode;
	private boolean cacheUnavailable;

	/** This constructor should never throw an error */
	public ApiError(Throwable t) {
		ErrorLogger.log("ApiError", t);
		try {
			if (t instanceof ErrorResponseException) {
				message = t.getMessage();

			} else if (t instanceof HttpException) {
				HttpException e = ((HttpException) t);
				statusCode = e.code();
				Response response = e.response();
				if (response != null && response.errorBody() != null) {
					// Parses the error body as an ErrorResponse and keeps its message. If reading
					// or parsing throws, the catch below logs it and message stays null, so
					// resolveMessage falls back to the generic text.
					message = GsonUtil.fetch(ErrorResponse.class, response.errorBody().string()).errorMessage;
				}

			} else if (t instanceof UnknownHostException) {
				messageResId = R.string.errors_noServerAccess;

			} else if (t instanceof SocketTimeoutException) {
				message = "API Request Timeout";

			} else if (t instanceof org.caltetor.app.web.cache.CacheUnavailableException) {
				cacheUnavailable = true;
				message = t.getMessage();
			}
		} catch (Exception e) {
			ErrorLogger.log("ApiError", e);
		}
	}

	public String resolveMessage(Context context) {
		// Having no connection takes priority over every stored cause, so a timeout while offline
		// still shows the no-internet text.
		if (!NetworkUtils.isConnected(context)) {
			return context.getString(R.string.errors_noInternet);
		}
		if (messageResId != -1) {
			// This overwrites message with the resolved text, so later calls return the same
			// string without looking it up again.
			message = context.getString(messageResId);
		} else if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.errors_generic500);
		}
		return message;
	}

	public AlertDialog showDialog(BaseActivity activity) {

		if (activity == null) {
			return null;
		}
		// A 401 outside the login screen redirects to login and shows no dialog; on the login
		// screen the same error appears as a normal dialog.
		if (!(activity instanceof ActivityLogin) && statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			MyApp.getInstance(activity).redirectToLogin(activity, activity.getString(R.string.errors_loggedOut));
			return null;
		}

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(resolveMessage(activity))
				.setPositiveButton(android.R.string.ok, null)
				.create();
		// Only cache-unavailable errors get a title; all other dialogs show just the message.
		if (cacheUnavailable) {
			dialog.setTitle("Api Error");
		}
		dialog.show();
		return dialog;
	}

	public AlertDialog showDialogForFragment(TransitionFragment transitionFragment) {
		if (transitionFragment == null) {
			return null;
		} else {
			BaseActivity navActivity = transitionFragment.getNavActivity();
			if (navActivity != null) {
				return showDialog(navActivity);
			} else {
				return null;
			}
		}
	}

	public ApiError() {
	}

}
