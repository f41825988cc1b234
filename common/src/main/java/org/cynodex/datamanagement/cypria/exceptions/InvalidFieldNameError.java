package org.cynodex.datamanagement.cypria.exceptions;

/**
 * Thrown when a query uses a field name that is invalid.
 */
public class InvalidFieldNameError extends Error {

	/**
	 * An Error, so it is not expected to be caught.
	 */
	public InvalidFieldNameError(String message) {
		super(message);
	}
}
