package org.cynodex.datamanagement.cypria.exceptions;

/**
 * Represents a general database problem
 */
public class DatabaseException extends RuntimeException{


    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public DatabaseException(String message) {
        super(message);
    }
}
