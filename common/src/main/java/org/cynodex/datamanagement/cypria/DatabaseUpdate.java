package org.cynodex.datamanagement.cypria;

/**
 * Helper class to return the result of a database update
 *
 */
public class DatabaseUpdate {
	/**
	 * The set of outcomes a database update can report back to the caller.
	 */
	public enum UpdateStatus {SEEDED,ALREADY_SEEDED,SYNCED,CANT_SYNC,ERROR,NO_UPDATE}
	public final UpdateStatus status;
	public DatabaseUpdate(UpdateStatus status) {
		this.status = status;
	}
	public UpdateStatus getStatus() {
		return status;
	}
}
