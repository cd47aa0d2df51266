/*
 * Extracts the values an SOOEntry needs from an HL7 v2 transaction. Patient IDs come from the
 * message's PID and MRG lists: the first ID of type PI is chosen, and its domain must appear in
 * the configured resolver's domain list. A donor ID must also share the survivor's domain.
 * Encounters and the event date come from value resolvers in SOOResolverConfig, and the date is
 * rewritten as a yyyyMMddHHmm UTC string, the form SOOEntryValidator parses.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.base;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SOOReader {

	private SOOResolverConfig cfg=null;
	/**
	 * Used only for formatting. It is shared by all instances and synchronized at each use because
	 * SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat sdf=null;
	static {
		sdf =  new SimpleDateFormat("yyyyMMddHHmm"); 
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	
	public SOOReader(SOOResolverConfig cfg) {
		super();
		this.cfg = cfg;
	}
	
	/**
	 * Any failure of createXdsPatId, including one caused by a null patID, becomes
	 * PidConversionException, and the original exception is not attached.
	 */
	public String getPatIDAsStringValue(V2TransactionInstance trans,PatIdImpl patID) throws SException {
	  try {
		String s=patID.createXdsPatId();
		trans.stl().debug("PID as String ["+s+"]");
		return s;
	  } catch (Exception e) {
		  throw new SException(SExceptionInfoSOO.PidConversionException, "PID {" +patID + "}.",
				  trans.actHandlerExecuted().buildCfgHierarchyInfo());		  
	  }
	}

	public PatIdImpl getPatientID(V2TransactionInstance trans) throws SException {
		PatIDList pidList = trans.data().rqMsgPIDs();
		trans.stl().debug("found PIDs:" + pidList);
		PatIdImpl piPID = _getPatientID(trans, pidList, false);
		
		trans.stl().debug("Check Domain against configured Domain List.");
		try {
			// The DomainsException thrown for an unknown domain is itself caught below and
			// reported as NameSpaceException with it as the cause, so callers see
			// NameSpaceException in both cases.
			Domain piDomTmp=cfg.getKISPatientID_VR().getDomainFromDomainList(piPID, trans.stl());
			if (piDomTmp==null) throw new SException(SExceptionInfoSOO.DomainsException, "Can't find PID-Domain [" + piPID.getDomain() + "] in configured V2PIDResolver.domainList." , trans.actHandlerExecuted().buildCfgHierarchyInfo());
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.NameSpaceException, "Can't set Namespace for PID ["+piPID+"]", 
					trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		}
		
		return piPID;
	}

	public String getPatientIDAsString(V2TransactionInstance trans) throws SException {
		PatIdImpl pid=getPatientID(trans);
		return getPatIDAsStringValue(trans, pid);
	}
	
	private PatIdImpl _convertPID(String pid) throws SException {
		try {
			return new PatIdImpl(pid);
	    } catch (Exception e) {
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "PatID [" + pid + "] valitation error.",
					"SOOEntryValidator._validatePIDFormat",e);
		}

	}
	
	/**
	 * Uses the cfg argument rather than the field; getDonorPatientIDAsString passes the field. The
	 * survivor-domain check runs before the domain-list check, so a donor from another domain
	 * fails with DifferingDomainsFound even if its domain is configured.
	 */
	public PatIdImpl getDonorPatientID(V2TransactionInstance trans,PatIdImpl dominantPID, SOOResolverConfig cfg) throws SException {
		PatIDList pidList = trans.data().rqMsgMRGs();
		trans.stl().debug("found MRG-PIDs:" + pidList);
		PatIdImpl piPID = _getPatientID(trans, pidList, true);
		trans.stl().debug("Check donor Domain against survivor Domain.");
		if (!dominantPID.getDomain().equals(piPID.getDomain()))
					throw new SException(SExceptionInfoHl7V2Adapters.DifferingDomainsFound,
							"Donor Patient Domain ["+piPID.getDomain()+"] is different to Survivor Patient Domain ["+dominantPID.getDomain()+"]"
							, trans.actHandlerExecuted().buildCfgHierarchyInfo());
		trans.stl().debug("Check donor Domain against configured Domains List.");
		try {
			Domain piDomTmp=cfg.getAlteKISPatientID_VR().getDomainFromDomainList(piPID, trans.stl());
			if (piDomTmp==null) throw new SException(SExceptionInfoSOO.DomainsException, "Can't find MRG-PID-Domain [" + piPID.getDomain() + "] in configured V2MRGResolver.domainList." , trans.actHandlerExecuted().buildCfgHierarchyInfo());
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.NameSpaceException, "Can't set Namespace for PID ["+piPID+"]", 
					trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		}
		
		return piPID;
	}
	
	public String getDonorPatientIDAsString(V2TransactionInstance trans,String dominantPIDS) throws SException {
		// The survivor ID arrives as a string and is parsed back into a PatIdImpl; a string the
		// constructor rejects surfaces as SOOValueValitationException.
		PatIdImpl dominantPID=_convertPID(dominantPIDS);
		PatIdImpl pid=getDonorPatientID(trans, dominantPID, cfg);
		return getPatIDAsStringValue(trans, pid);
	}

	/**
	 * Returns the first entry whose PatIDType equals the PI domain type name, and later entries
	 * are not examined. An exception while inspecting one entry, including a failing cast to
	 * PatIdImpl, is logged and the loop moves on. isMerge only chooses the log text and which
	 * error code is thrown when nothing matches.
	 */
	private PatIdImpl _getPatientID(V2TransactionInstance trans, PatIDList pidList,boolean isMerge)
			throws SException {
		String mrgTxt=isMerge?"MRG":"";
		PatIdImpl piPID = null;
		for (PatID pid : pidList) {
			try {
				trans.stl().debug("Checking "+mrgTxt+" PID='" + pid + "' for PatIdType to use for further processing...");
				if (piPID == null) {
					if (pid.getPatIDType() != null && pid.getPatIDType().equals(Domain.DomainType.PI.name()))
						piPID = (PatIdImpl) pid;
				}
				if (piPID != null)
					break;
			} catch (Exception e) {
				trans.stl().debug("Error ("+e.getMessage()+") while checking returned "+mrgTxt+" PID = " + pid);
			}
		}
		if (piPID == null) {
			if (!isMerge)
				throw new SException(SExceptionInfoSOO.PatientIdentifierIsNull,
						"No PIPID found with type [" + Domain.DomainType.PI.name() + "].", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			else
				throw new SException(SExceptionInfoSOO.DonorPatientIdentifierIsNull,
						"No donor PIPID found with type[" + Domain.DomainType.PI.name() + "].", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
		return piPID;
	}

	public String getEncounter(V2TransactionInstance trans) throws SException {
		// The resolver gets the transaction data and null as its second argument. A null result is
		// an error; any non-null string is returned as resolved, and its format is checked later
		// by SOOEntryValidator.
		String Encounter = cfg.getEncounter_VR().resolveValue(trans.data(), null, trans.stl());
		if (Encounter == null)
			throw new SException(SExceptionInfoSOO.AlternateVisitNumberIsNull,
					"No Alternate Encounter Number found!", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		return Encounter;
	}
	
	public String getDonarEncounter(V2TransactionInstance trans) throws SException {
		String donorEncounter = cfg.getAlteEncounter_VR().resolveValue(trans.data(), null, trans.stl());
		if (donorEncounter == null)
			throw new SException(SExceptionInfoSOO.DonorAlternateVisitNumberIsNull,
					"No donor Alternate Encounter Number found!", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		return donorEncounter;
	}
	
	public String getSOODateTime(V2TransactionInstance trans) throws SException {
		String StartEndDatum = cfg.getStartEndDatum_VR().resolveValue(trans.data(), null, trans.stl());
		if (StartEndDatum == null)
			throw new SException(SExceptionInfoSOO.SOOEventDateTimeIsNull,
					"No SOO event DateTime found!", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		return _convertSOODateTimeToUTCString(trans,StartEndDatum);
	}
	
	/**
	 * CommonTS parses the HL7 TS value, and the result is printed in UTC to minute precision, so
	 * seconds and any fractions are dropped and a four-digit year yields exactly 12 characters.
	 * Only DataTypeException is translated; other runtime exceptions pass through unchanged.
	 */
	private String _convertSOODateTimeToUTCString(V2TransactionInstance trans, String StartEndDatum ) throws SException {
		try {
			trans.stl().debug("SOO DateValue as String from the resolver ["+StartEndDatum+"]. ");
			Date seDate= CommonTS.fromHl7TSFormat(StartEndDatum);
			trans.stl().debug("SOO DateValue as java.Date ["+seDate.toString()+"]. ");
			String datetime;
			synchronized (sdf) {
				datetime=sdf.format(seDate);
			}
			trans.stl().debug("SOO DateValue as UTC-String ["+datetime+"]. ");
			return datetime;
		} catch (DataTypeException e) {
			throw new SException(SExceptionInfoSOO.SOOHl7TSFormatException, "Can't parse HL7 TS Value ["+StartEndDatum+"].", 
					trans.actHandlerExecuted().buildCfgHierarchyInfo());
		} 
	}
	
	/**
	 * Returned without a null check; a null message ID is rejected later by
	 * SOOEntryValidator.validateMessageID.
	 */
	public String getMessageID(V2TransactionInstance trans) throws SException {
		return trans.data().rqMsgID();
	}
	
	
}
