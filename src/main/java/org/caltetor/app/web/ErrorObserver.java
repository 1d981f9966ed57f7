package org.caltetor.app.web;

import io.reactivex.SingleObserver;

import org.caltetor.app.web.error.ApiError;

/**
 * Subclasses implement only onApiError; every Throwable reaching onError arrives wrapped in an ApiError.
 */
public abstract class ErrorObserver<T> implements SingleObserver<T> {

  @Override
  public void onError(Throwable throwable) {
    ApiError apiError = new ApiError(throwable);
    onApiError(apiError);
  }

  public abstract void onApiError(ApiError error);
}
