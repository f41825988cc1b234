package org.cynodex.datamanagement.cypria;

/**
 * The progress of a database sync: which file is being processed and how far it has got.
 */
public interface ProgressListener {

	/**
	 * The stages a sync step reports.
	 */
	public enum Status {STARTED, IN_PROGRESS, COMPLETE, FINISHED, ERROR}

	/**
	 * The current state of one sync step.
	 */
	public static class ProgressEvent {
		/**
		 * The file being processed, with currentItem counting progress towards totalItems.
		 */
		private String name;
		private int totalItems;
		private int currentItem;
		private Status status;

		public void setName(String name) {
			this.name = name;
		}

		public void setTotalItems(int totalItems) {
			this.totalItems = totalItems;
		}

		public void setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
		}

		public void setStatus(Status status) {
			this.status = status;
		}
	}
}
