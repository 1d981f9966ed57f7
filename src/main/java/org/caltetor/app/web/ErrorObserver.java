package org.caltetor.app.web;

import e.a.l;

import org.caltetor.app.web.error.ApiError;

/**
 * Subclasses implement only onApiError; every Throwable reaching b arrives wrapped in an ApiError.
 */
public abstract class ErrorObserver<T> implements l<T> {

  @Override
  public void b(Throwable throwable) {
    ApiError apiError = new ApiError(throwable);
    onApiError(apiError);
  }

  public abstract void onApiError(ApiError error);
}
