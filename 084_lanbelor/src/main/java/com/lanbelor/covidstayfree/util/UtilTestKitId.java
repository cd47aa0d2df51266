package com.lanbelor.covidstayfree.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This utility class provides method that are related to entries
 * of TestKitIds and their entry date. Such entries usually have the
 * form below: entry id = testkit id + ";" + testkit id date.
 * Therefore, this class provides several convenient methods to deal
 * with the IdEntries.
 *
 */
public class UtilTestKitId {

	/** Date format for testkit id date. */
	public static SimpleDateFormat DATE_FORMAT_TESTKIT_ID = new SimpleDateFormat("yyyyMMddHHmmssZ");
	static {
		// Formatting in UTC keeps entry strings independent of the host time zone, and the Z
		// pattern always writes the offset as +0000.
		DATE_FORMAT_TESTKIT_ID.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Create a testkit id entry.
	 * 
	 * @param 	testKitId	Testkit id
	 * @param 	testKitIdDate	Testkit id date as string.
	 * 
	 * @throws IllegalArgumentException	If given parameters are NULL or EMPTY.
	 * 
	 * @return 	Testkit id entry.
	 * 
	 */
	public static String createEntry(String testKitId, String testKitIdDate) {
		if(testKitId == null || testKitId.trim().isEmpty()) {
			throw new IllegalArgumentException("Given TestKitId is NULL or EMPTY!");
		}
		
		if(testKitIdDate == null || testKitIdDate.trim().isEmpty()) {
			throw new IllegalArgumentException("Given TestKitIdDate is NULL or EMPTY!");
		}
		
		// An id containing ';' yields an entry that parseEntries rejects, because splitting it
		// gives more than two parts.
		return testKitId + ";" + testKitIdDate;
	}
	
	/**
	 * This method creates an entry for the given testkitid. It is based on
	 * the given {@link #createEntry(String, String)} method. The id date of
	 * the TestKit Id is set to the current date.
	 * 
	 * @see #createEntry(String, String)
	 * 
	 * @param 	testKitId	Testkit id
	 * 
	 * @throws IllegalArgumentException	If given parameters are NULL or EMPTY.
	 * 
	 * @return 	Testkit id entry.
	 * 
	 */
	public static String createEntry(String testKitId) {
		if(testKitId == null || testKitId.trim().isEmpty()) {
			throw new IllegalArgumentException("Given TestKitId is NULL or EMPTY!");
		}
		
		// The pattern stops at seconds, so two entries created within the same second get equal
		// dates.
		String testKitIdDate = DATE_FORMAT_TESTKIT_ID.format(new Date());
		
		return UtilTestKitId.createEntry(testKitId, testKitIdDate);
	}
	
	/**
	 * Create a list of {@link TestKitIdEntry}s based on the given list of
	 * testkitid entries. A NULL or EMPTY list results in an empty list.
	 * 
	 * @see TestKitIdEntry
	 * 
	 * @param 	entriesToParse	List of entries of TestKitId to parse.
	 * 
	 * @throws 	IllegalArgumentException	If format of test kit ids
	 * 		or their dates are invalid. 
	 * 
	 * @return 	List of {@link TestKitIdEntry}s.
	 * 
	 */
	public static List<TestKitIdEntry> parseEntries(List<String> entriesToParse) {
		// A new mutable list is returned even for null or empty input, with entries sorted oldest
		// first.
		List<TestKitIdEntry> parsedEntries = new ArrayList<>(0);
		
		if(entriesToParse != null && !entriesToParse.isEmpty()) {
			
			for(String current : entriesToParse) {
				// A null element throws NullPointerException here. Trailing empty parts are
				// dropped, so "abc;" splits into one part and is rejected.
				String[] splitted = current.split(";");
				
				if(splitted.length != 2) {
					throw new IllegalArgumentException("Entry has invalid format!");
				}
				
				String parsedId = splitted[0];
				String parsedDateString = splitted[1];
				
				Date parsedDate = null;
				try {
					parsedDate = DATE_FORMAT_TESTKIT_ID.parse(parsedDateString);
				} catch (ParseException e) {
					throw new IllegalArgumentException("Date of entry has invalid format!");
				}
				
				// The date string is rebuilt from the parsed date, so asEntry writes it back in
				// UTC form.
				parsedEntries.add(new TestKitIdEntry(parsedId, parsedDate));
				
			}
			
			// Lets sort the entries by date
			Collections.sort(parsedEntries);
			
		}
		
		return parsedEntries;
	}
	
	/**
	 * This class represents a TestKitIdEntry. TestKitId Entries
	 * usually have the form below: entry = testkit id + ";" + testkit id date.
	 * 
	 * @see UtilTestKitId#createEntry(String, String)
	 *
	 */
	public static class TestKitIdEntry implements Comparable<TestKitIdEntry>{
		protected String id;
		protected Date date;
		protected String dateString;
		
		public TestKitIdEntry(String id, Date date) {
			super();
			this.id = id;
			this.date = date;
			
			// This is computed here and refreshed by setDate, so asEntry writes the current
			// date. A null date throws here.
			this.dateString = UtilTestKitId.DATE_FORMAT_TESTKIT_ID.format(date);
		}
		
		@Override
		public int compareTo(TestKitIdEntry o) {
			// Entries are ordered by date only, so entries from the same second compare as equal.
			return this.date.compareTo(o.getDate());
		}
		
		@Override
		public String toString() {
			// Date.toString prints in the default time zone, not in the UTC entry form.
			return this.id + " || " + this.date;
		}

		/**
		 * Get the id of this entry.
		 * 
		 * @return	Id of this entry.
		 */
		public String getId() {
			return id;
		}

		/**
		 * Set the id of this entry.
		 * 
		 * @param	id	Testkitid.
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Get the date of this entry.
		 * 
		 * @return	Date of this entry
		 */
		public Date getDate() {
			return date;
		}

		/**
		 * Set the date of this entry.
		 * 
		 * @param	date	Date.
		 */
		public void setDate(Date date) {
			this.date = date;
			this.dateString = UtilTestKitId.DATE_FORMAT_TESTKIT_ID.format(date);
		}

		/**
		 * Get the date string of this entry.
		 * 
		 * @return	Date string of this entry.
		 */
		public String getDateString() {
			return dateString;
		}

		/**
		 * Set the date string of this entry.
		 * 
		 * @param	dateString	Date string.
		 */
		public void setDateString(String dateString) {
			this.dateString = dateString;
		}
		
		/**
		 * Get this entry as string.
		 * 
		 * @return	String representing this entry. 
		 */
		public String asEntry() {
			return UtilTestKitId.createEntry(id, dateString);
		}
		
	}
	
	public static void main(String[] args) throws InterruptedException {
		
		String entry1 = UtilTestKitId.createEntry("1.2.3.4.5.6.7.8.9");
		// The wait passes the one-second resolution so the two entries get distinct dates.
		Thread.sleep(2000);
		String entry2 = UtilTestKitId.createEntry("9.8.7.6.5.4.3.2.1");
		
		List<String> source = new ArrayList<>(2);
		source.add(entry1);
		source.add(entry2);
		
		List<TestKitIdEntry> created = UtilTestKitId.parseEntries(source);
		
		// Reverse order lists the newest entry first.
		Collections.sort(created, Collections.reverseOrder());
		
		for(TestKitIdEntry current : created) {
			System.out.println(current);
		}
		
	}
	
}
