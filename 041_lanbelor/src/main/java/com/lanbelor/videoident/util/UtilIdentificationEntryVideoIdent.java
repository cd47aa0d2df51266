/*
 * Reads lists of identification entries for the video identification flow. It picks the entry with
 * the largest millis among those whose valid-until date is still in the future, and maps that
 * entry's status field onto VideoIdentStatus. All date checks share one SimpleDateFormat, and the
 * two-argument isDateValid locks on it because SimpleDateFormat is not thread-safe.
 */
package com.lanbelor.videoident.util;

import com.lanbelor.videoident.status.VideoIdentStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilIdentificationEntryVideoIdent extends UtilIdentificationEntry {

	protected static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");

	public static VideoIdentStatus getLatestVideoIdentStatus(List<String> identificationStatus) {
		// A null list, or a list with no valid entry, yields null here, which the String overload
		// maps to unknown.
		return getLatestVideoIdentStatus(getLatestIdentificationStatus(identificationStatus));
	}
	
	public static VideoIdentStatus getLatestVideoIdentStatus(String identificationStatus) {
		VideoIdentStatus statusToReturn = VideoIdentStatus.unknown;
		if (identificationStatus != null) {
			String[] parts = identificationStatus.split(";");
			// An empty status field is dropped by split and leaves four parts, so the result is
			// unknown. A status text that is not an enum constant name makes valueOf throw
			// IllegalArgumentException.
			if (parts.length == 5) {
				statusToReturn = VideoIdentStatus.valueOf(parts[4]);
			}
		}
		return statusToReturn;
	}
	
	public static String getLatestIdentificationStatus(List<String> identificationStatus) {
		String latestIdentificationStatus = null;
		if ((identificationStatus != null) && (!identificationStatus.isEmpty())) {
			Date now = new Date();
			// Starting at -1 lets the first valid entry with non-negative millis win.
			long latestIdentificationStatusMillis = -1l;
			for (String currentIdentificationStatus : identificationStatus) {
				if ((currentIdentificationStatus != null) && (!currentIdentificationStatus.trim().isEmpty())) {
					String[] parts = currentIdentificationStatus.split(";");
					if (parts.length == 5) {
						String validUntil = parts[2];
						if (isDateValid(now, validUntil)) {
							// A non-numeric millis field throws NumberFormatException out of this
							// method.
							long currentStatusMillis = Long.parseLong(parts[3]);
							// The strict comparison keeps the earlier list entry when two entries
							// have equal millis.
							if (latestIdentificationStatusMillis < currentStatusMillis) {
								latestIdentificationStatusMillis = currentStatusMillis;
								latestIdentificationStatus = currentIdentificationStatus;
							}
						}
					}
				}
			}
		}
		return latestIdentificationStatus;
	}
	public static boolean isIdentificationStatusDateValid(String identificationStatus) {
		boolean isValid = false;
		if ((identificationStatus != null) && (!identificationStatus.isEmpty())) {
			Date now = new Date();
			String validUntil = getValidUntilFromEntry(identificationStatus);
			isValid = isDateValid(now, validUntil);
		}
		return isValid;
	}

	/**
	 * A null, empty or unparseable validUntil yields false; a parse failure also prints its stack
	 * trace. A validUntil equal to now is also invalid, because before is strict.
	 */
	public static boolean isDateValid(Date now, String validUntil, SimpleDateFormat dateFormat) {
		boolean isValid = false;
		if ((validUntil != null) && (!validUntil.isEmpty())) {
			Date dateValidUntil = null;
			try {
				dateValidUntil = dateFormat.parse(validUntil);				
			}
			catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
			if (now.before(dateValidUntil)) {
				isValid = true;
			}
		}
		return isValid;
	}
	public static boolean isDateValid(Date now, String validUntil) {
		// Locking on the shared format keeps concurrent callers from corrupting its internal parse
		// state.
		synchronized (df) {
			return isDateValid(now, validUntil, df);
		}
	}

	/**
	 * Which entries count depends on the clock, since validity is compared with now. If all three
	 * are valid, the one with millis ending 345 is returned; if only the first and third are, the
	 * one ending 344 is.
	 */
	public static void main(String[] args) {
		String entry  = "UlPWd0AIv9r914;1MV2GFNJKTHB;2020-02-02T22:58:00+01:00;12345678912344;started";
		String entry2 = "UlPWd0AIv9r914;1MV2GFNJKTHB;2019-02-02T22:58:00+01:00;12345678912345;started";
		String entry3 = "UlPWd0AIv9r914;1MV2GFNJKTHB;2020-02-02T22:58:00+01:00;12345678912343;started";
		List<String> entryList = new ArrayList<>(3);
		entryList.add(entry);
		entryList.add(entry2);
		entryList.add(entry3);
		String found = getLatestIdentificationStatus(entryList);
		System.out.println(found);
		System.out.println(isIdentificationStatusDateValid(entry3));
	}
}
