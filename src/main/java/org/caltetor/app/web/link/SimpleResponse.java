/*
 * Gson model of a basic reply: a success flag, boxed so it is null when absent, and a success
 * message.
 */
package org.caltetor.app.web.link;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleResponse {
	
	@Expose
	@SerializedName("SuccessMessage")
	public String successMessage;

	@Expose
	@SerializedName("Success")
	public Boolean success;
}
