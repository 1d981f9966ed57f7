package org.caltetor.app.web.error;

import java.io.IOException;

/**
 * An IOException, so the response converter can throw it carrying ErrorMessage.
 */
class ApiException2 extends IOException {

	ApiException2(ErrorResponse errorResponse) {
		super(errorResponse.getErrorMessage());
	}

}
