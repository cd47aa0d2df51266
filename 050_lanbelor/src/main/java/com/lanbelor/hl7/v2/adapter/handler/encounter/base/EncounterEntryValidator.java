/*
 * Checks an EncounterEntry before it is used, choosing required fields by its message type and
 * throwing SException at the first failing check. validate logs the entry and dispatches through a
 * switch to field checks. These test non-null values, patient-ID format through PatIdImpl, and
 * encounter IDs in CX form with an OID assigning authority. Discharge dates are parsed with a
 * shared non-lenient UTC formatter. Each field check also works alone and wraps unexpected
 * exceptions into SException with the entry's text.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.base;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.translog.log.msg.STL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class EncounterEntryValidator {

	public	void	validate(EncounterEntry encounterentry, STL stl) throws SException {
		stl.debug(encounterentry.toString());
		
		_validate(encounterentry, stl);
	}
	
	private	void	_validate(EncounterEntry encounterentry, STL stl) throws SException  {
		// Checks within a case run in order, so the first failure decides the error message the
		// caller sees.
		switch (encounterentry.getMsgType()) {
		case StoreEncounter:
			validateEncounter(encounterentry, stl);
			validatePatientID(encounterentry, stl);
			validateMessageID(encounterentry, stl);
			break;
		case A03:
			validateEncounter(encounterentry, stl);
			validatePatientID(encounterentry, stl);
			validateMessageID(encounterentry, stl);
			validateDischargedDateNotNull(encounterentry, stl);
			break;
		case SOOStart:
			validateEncounter(encounterentry, stl);
			validatePatientID(encounterentry, stl);
			validateMessageID(encounterentry, stl);
			validateSOOStart(encounterentry, stl);	//must be true
			break;
		case SOOEnd:
			validateEncounter(encounterentry, stl);
			validatePatientID(encounterentry, stl);
			validateMessageID(encounterentry, stl);
			validateSOOEnd(encounterentry, stl);//must be false
			break;
		// A40 carries no encounter, so only the two patient IDs are checked; equals is only
		// reached after both were checked non-null and cannot throw on null.
		case A40:
			validatePatientID(encounterentry, stl);
			validateAltePatientID(encounterentry, stl);
			if	(encounterentry.getKISPatientID().equals(encounterentry.getAlteKISPatientID()))
				throw new	SException(SExceptionInfoSOO.SOOValueValitationException, "PatID ["+encounterentry.getKISPatientID()+"] same as MRG-PID ["+encounterentry.getAlteKISPatientID()+"].", "SOOEntryValidator.A40");
			validateMessageID(encounterentry, stl);
			break;
		// The current and the merged encounter must be valid and different.
		case A42:
			validateEncounter(encounterentry, stl);
			validatePatientID(encounterentry, stl);
			validateAlteEncounter(encounterentry, stl);
			if	(encounterentry.getEncounter().equals(encounterentry.getAlteEncounter()))
				throw new	SException(SExceptionInfoSOO.SOOValueValitationException, "EncounterID ["+encounterentry.getEncounter()+"] same as MRG-EncounterID ["+encounterentry.getAlteEncounter()+"].", "SOOEntryValidator.A42");
			validateMessageID(encounterentry, stl);
			break;
		// Needs the encounter plus both patient IDs, and the two patient IDs must differ.
		case A45:
			validateEncounter(encounterentry, stl);
			validatePatientID(encounterentry, stl);
			validateAltePatientID(encounterentry, stl);
			if	(encounterentry.getKISPatientID().equals(encounterentry.getAlteKISPatientID()))
				throw new	SException(SExceptionInfoSOO.SOOValueValitationException, "PatID ["+encounterentry.getKISPatientID()+"] same as MRG-PID ["+encounterentry.getAlteKISPatientID()+"].", "SOOEntryValidator.A40");
			validateMessageID(encounterentry, stl);
			break;
			
		// Reached only by EncounterInfo, since every other enum constant has its own case.
		default:	// all for simple info 
			validateEncounter(encounterentry, stl);
			validateMessageID(encounterentry, stl);
			validatePatientID(encounterentry, stl);
			break;	
		}
	}
	
	
	
	/**
	 * An SException from the format check is rethrown unchanged to keep its own message. Anything
	 * else, such as the NullPointerException from requireNonNull, is wrapped with the whole entry
	 * as context.
	 */
	public	void	validatePatientID(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validatePatientID.entry");
			Objects.requireNonNull(encounterentry.getKISPatientID(),"validatePatientID.getKISPatientID");
			String	val=encounterentry.getKISPatientID();
			_validatePIDFormat(val, stl);
			}
		catch	(SException e) {
			throw e;
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry ["+encounterentry+"] valitation error.", "SOOEntryValidator.validatePatientID", e);
			}
		}
	
	/**
	 * Format validity is whatever the PatIdImpl constructor accepts; any exception it throws
	 * counts as an invalid ID.
	 */
	private	void	_validatePIDFormat(String pid, STL stl) throws SException {
		try {
			Objects.requireNonNull(pid,"_validatePID.pid");
			new PatIdImpl(pid);
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "PatID ["+pid+"] valitation error.", "SOOEntryValidator._validatePIDFormat", e);
			}	
	}
	
	
	
	public	void	validateAltePatientID(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateAltePatientID.entry");
			Objects.requireNonNull(encounterentry.getAlteKISPatientID(),"validateAltePatientID.getAlteKISPatientID");
			String	val=encounterentry.getAlteKISPatientID();
			_validatePIDFormat(val, stl);
			}
		catch	(SException e) {
			throw e;
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry ["+encounterentry+"] valitation error.", "SOOEntryValidator.validateAltePatientID", e);
			}
		}


	
	private Pattern poid = Pattern.compile("^([0-2])((\\.0)|(\\.[1-9][0-9]*))*$");
	/**
	 * Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling them
	 * into the next year.
	 */
	private static SimpleDateFormat sdf=null;
	static {
		sdf=new SimpleDateFormat("yyyyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf.setLenient(false);
	    }
	
	public	void	validateEncounter(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateEncounter.entry");
			Objects.requireNonNull(encounterentry.getEncounter(),"validateEncounter.getEncounter");
			String	value=encounterentry.getEncounter();
			_validateEncounterID(value, stl);
			}
		catch	(SException e) {
			throw e;
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry ["+encounterentry+"] valitation error.", "SOOEntryValidator.validateEncounter", e);
		}		
	}
	
	
	/**
	 * Worked example: "123^^^&1.2.276&ISO" passes the suffix and delimiter tests, giving idvalue
	 * "123", tmpValue "1.2.276&ISO", assigningAuthority "1.2.276" and type "ISO". For "x^^^&ISO",
	 * tmpValue has no "&", so substring throws an unchecked exception, which the public callers
	 * wrap into SException.
	 */
	private	void	_validateEncounterID(String value, STL stl) throws SException {
		// check ENI
		// expected CX form: IdentifierValue^^^&AssigningAuthorityOID&ISO
		if	(!(value!=null && value.endsWith("&ISO"))) {
			throw new SException (
					SExceptionInfoSOO.SOOValueValitationException, 
					"Encounter ID Format must end with &ISO. ["+value+"].",
					"SOOEntryValidator.validateEncounter"
					);
		} 
		//check	metadata
		String idDelim = "^^^&";
		if(value.indexOf(idDelim)==-1){
			throw new SException(SExceptionInfoSOO.SOOValueValitationException,
					"No CX Format - ("+idDelim+")  str found in 'Encounter ID' ["+value+"].",
					"SOOEntryValidator.validateEncounter");
		} else {
			String idvalue = (value.substring(0, value.indexOf(idDelim))).trim();
			
			String tmpValue = (value.substring(value.indexOf(idDelim)+idDelim.length(),value.length())).trim();
			
			// The authority is the text between the delimiter and the next "&"; the endsWith test
			// above means that "&" belongs to the trailing "&ISO" or comes before it.
			String assigningAuthority = (tmpValue.substring(0, tmpValue.indexOf("&"))).trim(); // ends with &ISO
			boolean valid = poid.matcher(assigningAuthority).matches();
			if	(!valid) {
				throw new SException(
						SExceptionInfoSOO.SOOValueValitationException,
						"No valid assigningAuthority OID -  str found in 'Encounter ID' ["+value+"].",
						"SOOEntryValidator.validateEncounter"
						);
			} 
			
			// The identifier is checked only after the authority, so a value that is wrong in both
			// places reports the authority error.
			if	(idvalue.trim().length()==0) {
				throw new SException(
						SExceptionInfoSOO.SOOValueValitationException, 
						"Missing Identifier Value  for 'Encounter ID' ["+value+"].",
						"SOOEntryValidator.validateEncounter"
						);
			} 
			
			// The type is only logged; its value is constrained solely by the earlier "&ISO"
			// suffix test.
			String assigningAuthorityType = (tmpValue.substring(tmpValue.indexOf("&")+1, tmpValue.length())).trim(); // ends with &ISO
				
			stl.debug("validateEncounter id["+idvalue+"] "+" assigningAuthority ["+assigningAuthority+"] "+" type ["+assigningAuthorityType+"]");
		}
	}
	
	
	public	void	validateAlteEncounter(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateAlteEncounter.entry");
			Objects.requireNonNull(encounterentry.getAlteEncounter(),"validateAlteEncounter.getAlteEncounter");
			String	value=encounterentry.getAlteEncounter();
			_validateEncounterID(value, stl);
			}
		catch	(SException e) {
			throw e;
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry ["+encounterentry+"] valitation error.", "SOOEntryValidator.validateAlteEncounter", e);
			}
		}
	
	
	
	/**
	 * Only presence is checked; the message ID has no format rule.
	 */
	public	void	validateMessageID(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateMessageID.entry");
			Objects.requireNonNull(encounterentry.getMessageID(),"validateMessageID.getMessageID");
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry ["+encounterentry+"] valitation error.", "SOOEntryValidator.validateMessageID", e);
			}		
	}
	/**
	 * soo must be non-null and true; a null soo fails through requireNonNull before the comparison
	 * can unbox it.
	 */
	public	void	validateSOOStart(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateSOOStart.entry");
			Objects.requireNonNull(encounterentry.getSoo(),"validateSOOStart.soo");
			if	(encounterentry.getSoo()==false)
				throw new Exception("Soo must be [true]");
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "EncounterEntry ["+encounterentry+"] valitation error.", "validateSOOStart.soo", e);
			}
		}
	
	/**
	 * Mirror of validateSOOStart: soo must be non-null and false.
	 */
	public	void	validateSOOEnd(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateSOOEnd.entry");
			Objects.requireNonNull(encounterentry.getSoo(),"validateSOOEnd.soo");
			if	(encounterentry.getSoo()==true)
				throw new Exception("Soo must be [false]");
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "EncounterEntry ["+encounterentry+"] valitation error.", "validateSOOEnd.soo", e);
			}
		}
	
	/**
	 * Presence only, because the Boolean flags can be set to null.
	 */
	public	void	validateIsIdent(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateIsIdent.entry");
			Objects.requireNonNull(encounterentry.isIdent(),"validateIsIdent.isIdent");
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "EncounterEntry ["+encounterentry+"] valitation error.", "validateIsIdent.isIdent", e);
			}		
		}
	
	public	void	validateIsInPatient(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateIsInPatient.entry");
			Objects.requireNonNull(encounterentry.isInPatient(),"validateIsInPatient.isInPatient");
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "EncounterEntry ["+encounterentry+"] valitation error.", "validateIsInPatient.isInPatient", e);
			}		

	}
	
	/**
	 * Used for A03: the date is required and must then parse.
	 */
	public	void	validateDischargedDateNotNull(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			Objects.requireNonNull(encounterentry, "validateIsDischarged.entry");
			Objects.requireNonNull(encounterentry.getDischargedDate(),"validateIsDischarged.getDischarged");
			_validateDateTimeString(encounterentry.getDischargedDate(), stl);
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry ["+encounterentry+"] valitation error.", "SOOEntryValidator.validateIsDischarged", e);
			}
	}
	
	/**
	 * Same as above but a null date passes, because _validateDateTimeString returns early on null.
	 */
	public	void	validateDischargedDate(EncounterEntry encounterentry, STL stl) throws SException {
		try {
			// is allowed to set null!
			Objects.requireNonNull(encounterentry, "validateIsDischarged.entry");
			_validateDateTimeString(encounterentry.getDischargedDate(), stl);
			}
		catch	(Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "SOOEntry ["+encounterentry+"] valitation error.", "SOOEntryValidator.validateIsDischarged", e);
			}
	}
	
	/**
	 * Needs at least 12 characters and parses only the first 12 as yyyyMMddHHmm in UTC; a
	 * 14-character value with seconds has its last two characters ignored. Null is accepted here,
	 * and callers decide whether it is allowed.
	 */
	private	void	_validateDateTimeString(String value, STL stl) throws SException {
		if	(value==null) {
			return;
		}
		if	(value.length()<12) throw new SException(
				SExceptionInfoSOO.SOOValueValitationException, 
				"Date must have more than 11 digits. ["+value+"].",
				"EncounterEntryValidator._validateDateTimeString"
				);
		String	date=value.substring(0, 12);	// ignore seconds and milliseconds
		try {
			Date parsedDay;
			// The shared static parser is synchronized because SimpleDateFormat holds mutable
			// parse state.
			synchronized (sdf) {
				parsedDay=sdf.parse(date);
			}
			stl.debug("SOO DateValue as java.Date ["+parsedDay.toString()+"]. ");
			}
		catch	(Exception e) {
			throw new SException(
					SExceptionInfoSOO.SOOValueValitationException, 
					"Date must have more than 11 digits. ["+value+"].",
					"EncounterEntryValidator._validateDateTimeString",
					e
					);
		}
	}
	
}
