/*
 * Checks an SOOEntry before further processing: validate logs the entry and dispatches on its
 * message type to the field checks that type needs. Each check throws SException with
 * SOOValueValitationException on the first failure, so later checks do not run. Public field
 * checks null-check their input, delegate format rules to private helpers, rethrow SException
 * unchanged and wrap any other exception. Patient IDs must be accepted by PatIdImpl, and encounter
 * IDs must be CX strings with an OID assigning authority. Dates must parse as yyyyMMddHHmm in UTC
 * through one shared non-lenient formatter.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.base;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.translog.log.msg.STL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class SOOEntryValidator {

	public SOOEntryValidator() {

	}

	public void validate(SOOEntry entry, STL stl) throws SException {
		stl.debug(entry.toString());
		_validate(entry, stl);
	}

	private void _validate(SOOEntry entry, STL stl) throws SException {
		// A null message type makes this switch throw NullPointerException, which validate passes
		// on unwrapped. StoreEncounter only needs a valid encounter, and any type not listed falls
		// to default, which checks only the patient and message IDs.
		switch (entry.getMsgType()) {
		case StoreEncounter:
			validateEncounter(entry,stl);
			break;
		case A09:
			validatePatientID(entry, stl);
			validateEncounter(entry, stl);
			validateStartDatum(entry, stl);
			validateMessageID(entry, stl);
			break;
		case A10:
			validatePatientID(entry, stl);
			validateEncounter(entry, stl);
			validateEndDatum(entry, stl);
			validateMessageID(entry, stl);
			break;
		case A11:
			validatePatientID(entry, stl);
			validateEncounter(entry, stl);
			validateMessageID(entry, stl);
			break;
		case A40:
			validatePatientID(entry, stl);
			validateAltePatientID(entry, stl);
			// Both IDs were checked non-null just above, so equals cannot fail on null; a merge
			// whose old and new patient IDs are equal is rejected.
			if (entry.getKISPatientID().equals(entry.getAlteKISPatientID()))
				throw new SException(SExceptionInfoSOO.SOOValueValitationException,
						"PatID [" + entry.getKISPatientID() + "] same as MRG-PID [" + entry.getAlteKISPatientID()
								+ "].",
								"SOOEntryValidator.A40");
			validateMessageID(entry, stl);
			break;
		case A42:
			validatePatientID(entry, stl);
			validateEncounter(entry, stl);
			validateAlteEncounter(entry, stl);
			// Both encounters are non-null after the two checks above, so merging an encounter
			// into itself is rejected here.
			if (entry.getEncounter().equals(entry.getAlteEncounter()))
				throw new SException(SExceptionInfoSOO.SOOValueValitationException,
						"EncounterID [" + entry.getEncounter() + "] same as MRG-EncounterID ["
								+ entry.getAlteEncounter() + "].",
								"SOOEntryValidator.A42");
			validateMessageID(entry, stl);
			break;
		case A45:
			validatePatientID(entry, stl);
			validateAltePatientID(entry, stl);
			// Unlike the A42 branch, only the old encounter is checked here, not the current one.
			validateAlteEncounter(entry, stl);
			if (entry.getKISPatientID().equals(entry.getAlteKISPatientID()))
				throw new SException(SExceptionInfoSOO.SOOValueValitationException,
						"PatID [" + entry.getKISPatientID() + "] same as MRG-PID [" + entry.getAlteKISPatientID()
								+ "].",
								"SOOEntryValidator.A45");
			validateMessageID(entry, stl);
			break;
		default:
			validatePatientID(entry, stl);
			validateMessageID(entry, stl);
		}
	}
	
	/**
	 * The ID is valid if the PatIdImpl constructor accepts it. Any exception it throws is wrapped as
	 * a value-validation error.
	 */
	private void _validatePIDFormat(String pid, STL stl) throws SException {
        String initialPosition="_validatePID";
        try {
                Objects.requireNonNull(pid,initialPosition+".pid");
                PatIdImpl patientIdentifier=new PatIdImpl(pid);
        } catch (Exception e) {
                throw new SException(SExceptionInfoSOO.SOOValueValitationException, "PatID [" + pid + "] valitation error.",
                                "SOOEntryValidator._validatePIDFormat",e);
        }
	}

	/**
	 * Takes the sooEntryI interface, so an SOOEvaluationEntry can be checked too. A
	 * NullPointerException from requireNonNull carries a message such as
	 * "validatePatientID.getKISPatientID" naming the missing field, and it is wrapped with the
	 * entry's toString in the text.
	 */
	public void validatePatientID(sooEntryI entry, STL stl) throws SException {
		String initialPosition="validatePatientID";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getKISPatientID(),initialPosition+".getKISPatientID");
		   String val=entry.getKISPatientID();
	       _validatePIDFormat(val,stl);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validatePatientID",e);
		}
	}
	
	public void validateAltePatientID(SOOEntry entry, STL stl) throws SException {
		String initialPosition="validateAltePatientID";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getAlteKISPatientID(),initialPosition+".getAlteKISPatientID");
		   String val=entry.getAlteKISPatientID();
		   _validatePIDFormat(val, stl);
	           _validatePIDFormat(val, stl);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validateAltePatientID",e);
		}
	}

	
	/**
	 * OID rule: the first arc is 0, 1 or 2, followed by any number of arcs that are 0 or a number
	 * without a leading zero. "1.2.840" and "2" match; "1.02", "3.1" and "1." do not.
	 */
	private Pattern poid = Pattern.compile("^([0-2])((\\.0)|(\\.[1-9][0-9]*))*$");
	
	/**
	 * One formatter is shared by all instances, and SimpleDateFormat is not thread-safe, so every
	 * use is synchronized on it. Non-lenient parsing rejects out-of-range fields such as month 13
	 * or hour 25 instead of rolling them over.
	 */
	private static SimpleDateFormat sdf=null;
	static {
		sdf =  new SimpleDateFormat("yyyyMMddHHmm"); 
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf.setLenient(false);
	}
	
	public void validateEncounter(sooEntryI entry, STL stl) throws SException {
		String initialPosition="validateEncounter";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getEncounter(),initialPosition+".getEncounter");
		   String value=entry.getEncounter();
	       _validateEncounterID(value,stl);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validateEncounter",e);
		}
	}

	/**
	 * Expects id^^^&oid&type ending in "&ISO". Trace for "12345^^^&1.2.3&ISO": the delimiter is
	 * found at index 5, idvalue is "12345", tmpValue is "1.2.3&ISO", the authority "1.2.3" matches
	 * poid and the type is "ISO". The checks run in the order suffix, delimiter, OID, empty
	 * identifier, so "^^^&1.2&ISO" fails only at the last step.
	 */
	private void _validateEncounterID(String value, STL stl) throws SException {
		String idDelim="^^^&";
		if ((value==null)||(!value.endsWith("&ISO")))
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "Encounter ID Format must end with &ISO. " +
					"[" + value + "].",
					"SOOEntryValidator.validateEncounter");
		if (value.indexOf(idDelim)==-1)
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "No CX Format - ("+idDelim+")  str found in 'Encounter ID' " +
					"[" + value + "].",
					"SOOEntryValidator.validateEncounter");
		String idvalue=value.substring(0, value.indexOf(idDelim)).trim();
		String tmpValue=value.substring(value.indexOf(idDelim)+idDelim.length(), value.length()).trim();
		// For "x^^^&ISO", tmpValue is "ISO" with no '&', so substring throws
		// StringIndexOutOfBoundsException; the public callers catch it and wrap it as a validation
		// error.
		String assigningAuthority=tmpValue.substring(0, tmpValue.indexOf("&")).trim();
		boolean valid= poid.matcher(assigningAuthority).matches();
		if (!valid)
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "No valid assigningAuthority OID -  str found in 'Encounter ID' " +
					"[" + value + "].",
					"SOOEntryValidator.validateEncounter");
		if (idvalue.trim().length()==0)
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "Missing Identifier Value  for 'Encounter ID' " +
					"[" + value + "].",
					"SOOEntryValidator.validateEncounter");
		// Takes everything after the first '&' in the remainder; the endsWith check means it ends
		// in "ISO", and the value is only logged.
		String assigningAuthorityType=tmpValue.substring(tmpValue.indexOf("&")+1, tmpValue.length()).trim();
		stl.debug("validateEncounter id["+idvalue+"]  assigningAuthority ["+assigningAuthority+"]  type ["+assigningAuthorityType+"]");
	}

	public void validateAlteEncounter(SOOEntry entry, STL stl) throws SException {
		String initialPosition="validateAlteEncounter";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getAlteEncounter(),initialPosition+".getAlteEncounter");
		   String value=entry.getAlteEncounter();
	       _validateEncounterID(value,stl);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validateAlteEncounter",e);
		}
	}

	/**
	 * Only presence is checked here; the content of a non-null message ID is not inspected.
	 */
	public void validateMessageID(SOOEntry entry, STL stl) throws SException {
		String initialPosition="validateMessageID";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getMessageID(),initialPosition+".getMessageID");
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validateMessageID",e);
		}

	}

	public void validateStartDatum(SOOEntry entry, STL stl) throws SException {
		String initialPosition="validateStartDatum";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getStartDatum(),initialPosition+".getStartDatum");
		   // Short values are rejected here with a method-specific message before the shared
		   // parser runs; values of 12 or more characters go on to the format check.
		   if (entry.getStartDatum().length()<12) {
			   throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOO Date must have more than 11 digits. " +
 					"[" + entry.getStartDatum() + "].",
 					"SOOEntryValidator.validateStartDatum");
		   }
		   _validateDateTimeUTCString(entry.getStartDatum(),stl);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validateStartDatum",e);
		}

	}
	
	/**
	 * Applies the same rule as the start and end dates to the compare date of an
	 * SOOEvaluationEntry. An entry built with the two-argument constructor has no compare date and
	 * fails the null check.
	 */
	public void validateCompareDatum(SOOEvaluationEntry entry, STL stl) throws SException {
		String initialPosition="validateCompareDatum";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getCompareDate(),initialPosition+".SOOEvaluationEntry");
		   if (entry.getCompareDate().length()<12) {
			   throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOO Date must have more than 11 digits. " +
 					"[" + entry.getCompareDate() + "].",
 					"SOOEntryValidator.validateCompareDatum");
		   }
		   _validateDateTimeUTCString(entry.getCompareDate(),stl);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validateCompareDatum",e);
		}

	}

	public void validateEndDatum(SOOEntry entry, STL stl) throws SException {
		String initialPosition="validateEndDatum";
		try {
		   Objects.requireNonNull(entry,initialPosition+".entry");
		   Objects.requireNonNull(entry.getEndDatum(),initialPosition+".validateEndDatum");
		   if (entry.getEndDatum().length()<12) {
			   throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOO Date must have more than 11 digits. " +
 					"[" + entry.getEndDatum() + "].",
 					"SOOEntryValidator.validateEndDatum");
		   }

		   _validateDateTimeUTCString(entry.getEndDatum(),stl);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry [" + entry + "] valitation error.",
					"SOOEntryValidator.validateEndDatum",e);
		}
	}

	/**
	 * Needs at least 12 characters. Only the first 12 are passed to the parser, and the parsed
	 * date is only logged, not returned.
	 */
	private void _validateDateTimeUTCString(String value, STL stl) throws SException {
		if (value.length()<12) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOO Date must have more than 11 digits. " +
					"[" + value + "].",
					"SOOEntryValidator._validateDateTimeUTCString");
		}

		// Example: "20240315123045" is cut to "202403151230" and parses, and the trailing seconds
		// are never inspected. "202413011200" fails because the non-lenient formatter rejects
		// month 13.
		String date=value.substring(0, 12);
		try {
			Date parsedDay;
			synchronized (sdf) {
				parsedDay=sdf.parse(date);
			}
			stl.debug("SOO DateValue as java.Date ["+parsedDay.toString()+"]. ");
		} catch (Exception e) {
			// Parse failures reuse the length message, with the parser's exception attached as the
			// cause.
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOO Date must have more than 11 digits. " +
					"[" + value + "].",
					"SOOEntryValidator._validateDateTimeUTCString",e);
		}
	}

}
