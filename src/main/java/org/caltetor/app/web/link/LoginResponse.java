/*
 * Gson model of the login reply: whether login succeeded, the user token, and the privileges as an
 * untyped JSON array.
 */
package org.caltetor.app.web.link;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

	@Expose
	@SerializedName("loginSuccess")
	public Boolean loginSuccess;

	@Expose
	@SerializedName("userToken")
	public String userToken;

	/**
	 * Kept as raw JSON with no typed mapping.
	 */
	@Expose
	@SerializedName("userPrivileges")
	public JsonArray userPrivileges;

}
