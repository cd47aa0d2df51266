package com.lanbelor.a2r2.common.define;

/**
 * The request for a patient's audit events: the root element (attribute AuditEvent.Attribute.patID)
 * with one Filter and one Control child.
 */
public enum PatientAuditEventRequest {
	NodeName("PatientAuditEventRequest");

	private final String value;

	PatientAuditEventRequest(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * The filter element: the events returned match all attributes set.
	 */
	public enum Filter {
		NodeName("Filter");

		private final String value;

		Filter(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		public enum Attribute {
			dateFrom, dateTo, srcID, eventType, result, trID, msgID
		}
	}

	/**
	 * The control element: overview, paging and sorting of the result.
	 */
	public enum Control {
		NodeName("Control");

		private final String value;

		Control(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		public enum Attribute {
			overview, pageStart, pageLimit, sortField, sortType
		}
	}
}
