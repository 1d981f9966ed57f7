// Stand-in for the real Facebook SDK class com.facebook.FacebookException, for running the app here.
package com.facebook;

/**
 * An error of the Facebook SDK.
 */
public class FacebookException extends RuntimeException {
}
