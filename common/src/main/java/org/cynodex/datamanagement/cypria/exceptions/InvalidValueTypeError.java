package org.cynodex.datamanagement.cypria.exceptions;

/**
 * Thrown when a value of an invalid data type is used
 */
public class InvalidValueTypeError extends Error{

}
