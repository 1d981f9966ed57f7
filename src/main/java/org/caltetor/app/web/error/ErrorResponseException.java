/*
 * Wraps an ErrorResponse as an IOException whose message is the server's error text.
 */
package org.caltetor.app.web.error;

import java.io.IOException;

class ErrorResponseException extends IOException {

	ErrorResponseException(ErrorResponse errorResponse) {
		super(errorResponse.getErrorMessage());
	}

}
