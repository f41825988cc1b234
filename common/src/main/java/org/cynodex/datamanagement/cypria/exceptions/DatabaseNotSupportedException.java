package org.cynodex.datamanagement.cypria.exceptions;

/**
 * Thrown in case the current device doesn't support database queries
 */
public class DatabaseNotSupportedException extends Exception {
}
