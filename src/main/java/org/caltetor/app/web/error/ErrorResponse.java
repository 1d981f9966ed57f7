/*
 * Gson model of the server's error envelope. isErrorOccurred treats a missing flag as false, so a
 * body holding only {"ErrorMessage":"x"} does not count as an error.
 */
package org.caltetor.app.web.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

	@Expose
	@SerializedName("ErrorMessage")
	public String errorMessage;

	@Expose
	@SerializedName("ErrorOccured")
	public Boolean errorOccurred;

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isErrorOccurred() {
		return errorOccurred != null && errorOccurred;
	}
}
