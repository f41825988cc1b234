/*
 * Unchecked error that records the canonical class name given; it sets no message, so read
 * getClassName.
 */
package org.cynodex.datamanagement.cypria.exceptions;

public class DataObjectNotRegisteredError extends Error {
	
	private final String className;

	public DataObjectNotRegisteredError(String canonicalName) {
		this.className = canonicalName;
	}
	
	public String getClassName(){
		return this.className;
	}
}
