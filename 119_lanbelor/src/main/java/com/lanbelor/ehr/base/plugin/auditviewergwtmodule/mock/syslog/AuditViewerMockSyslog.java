package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.syslog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the base mock data for the syslog.
 * 
 */
public class AuditViewerMockSyslog { 
	
	/** Base mock data */
	protected static List<SyslogEntry> syslogEntries = new ArrayList<SyslogEntry>();
	/** Counter to make sure all entries differ and ordering is possible */
	protected static int counter = 0;
	
	
	/**
	 * Create the specified amount of entries and add them to
	 * the list if necessary.
	 * @param totalEntries
	 */
	public static void createSyslogEntries(int totalEntries) {
		
		System.out.println("AuditViewerMockSyslog-createSyslogEntries");
		System.out.println("AuditViewerMockSyslog-createSyslogEntries-totalEntries: " + totalEntries);
		System.out.println("AuditViewerMockSyslog-createSyslogEntries-syslogEntries.size: " + syslogEntries.size());
		
		// The list only ever grows: a total at or below the current size leaves it unchanged, and
		// nothing here removes entries.
		if (syslogEntries.size() < totalEntries) {
			
			int numberOfEntriesToAdd = totalEntries - syslogEntries.size();
			System.out.println("AuditViewerMockSyslog-createSyslogEntries-numberOfEntriesToAdd: " + numberOfEntriesToAdd);
			
			
			for (int i = 0; i < numberOfEntriesToAdd; i++) {			
				// Pre-increment makes ids start at 1 and carry on across calls, e.g. with 3
				// entries and totalEntries 5, ids 4 and 5 are added.
				syslogEntries.add(createEntry(++counter));
			}
		}
	}
	
	/**
	 * Get the full mock data.
	 * @return
	 */
	public static List<SyslogEntry> getSyslogEntries() {
		// Returns the shared static list itself, so changes made by the caller change the base
		// data for everyone.
		return syslogEntries;
	}
	
	/**
	 * Get entries between the two specified indexes (start included, end excluded) 
	 * @param start
	 * @param end
	 * @return
	 */
	public static List<SyslogEntry> getSyslogEntries(int start, int end) {
		// The result is a view backed by the base list. It throws IndexOutOfBoundsException unless
		// 0 <= start <= end <= size. Adding entries later invalidates views taken earlier.
		return syslogEntries.subList(start, end);
	}
	
	
	/**
	 * Create the json response.
	 * @return
	 */	
	public static String createCountResponse(int count) {
		
		// Gson writes the fields, not the getters, so count 5 gives {"count":5}.
		SyslogCountResponse response = new SyslogCountResponse(count);		
		
		/** Gson */
		Gson gson = new Gson();
		String jsonResponse = gson.toJson(response);

		return jsonResponse;
	}
	
	/**
	 * Create the json response.
	 * @return
	 */	
	public static String createResponse(int numberOfAudits) {
		
		// A negative numberOfAudits makes the ArrayList constructor throw before the check below.
		// Zero gives "[]".
		List<SyslogEntry> entries = new ArrayList<SyslogEntry>(numberOfAudits);
		if (numberOfAudits > 0) {			
			for (int i = 0; i < numberOfAudits; i++) {			
				// Ids run from 1 to numberOfAudits on every call and ignore the shared counter, so
				// they repeat across calls and overlap the base data.
				entries.add(createEntry(i + 1));
			}
		}
		
		/** Gson */
		Gson gson = new Gson();
		String jsonResponse = gson.toJson(entries);

		return jsonResponse;
	}
	
	/**
	 * Create the json response.
	 * @return
	 */	
	public static String createResponse(List<SyslogEntry> entries) {
		
		/** Gson */
		Gson gson = new Gson();
		String jsonResponse = gson.toJson(entries);

		return jsonResponse;
	}

	
	/**
	 * Create the entry.
	 * @param id
	 * @return
	 */
	protected static SyslogEntry createEntry(int id) {
		
		SyslogEntry entry = new SyslogEntry();
				
		// Every field except eventactioncode is the same for all entries. The id appended there is
		// the only thing that tells entries apart.
		entry.setEventdatetime("2022-10-13 14:48:58.0");
		entry.setSysloghost("audit-host.example");
		entry.setAuditsourceid("Spirit Audit Record Repository");
		entry.setEventid("Audit Log Used");
		entry.setEventactioncode("Audit Log Used " + id);
		entry.setOutcome("false");
		// The xml value is one fixed string for every entry and does not depend on id.
		entry.setXml("PEF1ZGl0Pg0KCTxFbnRyaWVzPg0KCQk8RW50cnk+DQoJCQk8RG9jdG9yPlJ1ZGkgR3JhbWU8L0RvY3Rvcj4NCgkJCTxBY3Rpb24+QWN0aW9uMTwvQWN0aW9uPg0KCQkJPERhdGU+MjAyMi0xMC0xMyAxNDo0ODo1ODwvRGF0ZT4NCgkJCTxIb3N0PndpbGQxMG1vdGhlci50aWFuaS1zcGlyaXQuaW50PC9Ib3N0Pg0KCQkJPFNvdXJjZUlEPlNwaXJpdCBBdWRpdCBSZWNvcmQgUmVwb3NpdG9yeTwvU291cmNlSUQ+DQoJCQk8RXZlbnRJRD5BdWRpdCBMb2cgVXNlZDwvRXZlbnRJRD4NCgkJCTxFdmVudEFjdGlvbkNvZGU+QXVkaXQgTG9nIFVzZWQ8L0V2ZW50QWN0aW9uQ29kZT4NCgkJPC9FbnRyeT4NCgk8L0VudHJpZXM+DQo8L0F1ZGl0Pg==");
				
		return entry;
	}
	
	/**
	 * Main.
	 * @param args
	 */
	public static void main(String[] args) {
		// Prints a JSON array of two entries whose eventactioncode ends in 1 and 2.
		System.out.println(createResponse(2));
	}
	
	
	private static class SyslogCountResponse {
		protected int count = 0;
		
		
		/**
		 * Gson uses a no-argument constructor, when one exists, to create instances while parsing.
		 */
		public SyslogCountResponse() {}
		
		/**
		 * Constructor.
		 * @param count
		 */
		public SyslogCountResponse(int count) {				
			this.count = count;
		}
		
		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}
		
		/**
		 * @param count the count to set
		 */
		public void setCount(int count) {
			this.count = count;
		}
		

	}
	
	private static class SyslogResponse {		
		protected List<SyslogEntry> entries;
		
		/**
		 * @return the entries
		 */
		public List<SyslogEntry> getEntries() {
			return entries;
		}
		
		/**
		 * @param entries the entries to set
		 */
		public void setEntries(List<SyslogEntry> entries) {
			this.entries = entries;
		}
		
	}
	
	/**
	 * Gson takes JSON keys from these field names, so renaming a field changes the produced JSON.
	 */
	private static class SyslogEntry {		
		
		protected String eventdatetime;
		protected String sysloghost;
		protected String auditsourceid;
		protected String eventid;
		protected String eventactioncode;
		protected String outcome;
		protected String xml;
		
		/**
		 * @return the eventdatetime
		 */
		public String getEventdatetime() {
			return eventdatetime;
		}
		
		/**
		 * @param eventdatetime the eventdatetime to set
		 */
		public void setEventdatetime(String eventdatetime) {
			this.eventdatetime = eventdatetime;
		}
		
		/**
		 * @return the sysloghost
		 */
		public String getSysloghost() {
			return sysloghost;
		}
		
		/**
		 * @param sysloghost the sysloghost to set
		 */
		public void setSysloghost(String sysloghost) {
			this.sysloghost = sysloghost;
		}
		
		/**
		 * @return the auditsourceid
		 */
		public String getAuditsourceid() {
			return auditsourceid;
		}
		
		/**
		 * @param auditsourceid the auditsourceid to set
		 */
		public void setAuditsourceid(String auditsourceid) {
			this.auditsourceid = auditsourceid;
		}
		
		/**
		 * @return the eventid
		 */
		public String getEventid() {
			return eventid;
		}
		
		/**
		 * @param eventid the eventid to set
		 */
		public void setEventid(String eventid) {
			this.eventid = eventid;
		}
		
		/**
		 * @return the eventactioncode
		 */
		public String getEventactioncode() {
			return eventactioncode;
		}
		
		/**
		 * @param eventactioncode the eventactioncode to set
		 */
		public void setEventactioncode(String eventactioncode) {
			this.eventactioncode = eventactioncode;
		}
		
		/**
		 * @return the outcome
		 */
		public String getOutcome() {
			return outcome;
		}
		
		/**
		 * @param outcome the outcome to set
		 */
		public void setOutcome(String outcome) {
			this.outcome = outcome;
		}

		/**
		 * @return the xml
		 */
		public String getXml() {
			return xml;
		}

		/**
		 * @param xml the xml to set
		 */
		public void setXml(String xml) {
			this.xml = xml;
		}			
	}
}
