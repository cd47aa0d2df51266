/*
 * Reads the values an encounter handler needs from one HL7 v2 transaction, using the resolvers
 * held by an EncounterResolverConfig. Patient IDs come from the message's PID and MRG lists. The
 * first entry of type PI is picked, checked against a configured domain list, and turned into a
 * string by getPatIDAsStringValue. Encounter numbers, the priority flag, the patient class and the
 * discharge date come from single value resolvers. A missing required value raises SException,
 * while an optional resolver that is not configured yields null. Discharge dates are reformatted
 * through one shared UTC formatter.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.base;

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

public class EncounterReader 
{

	/**
	 * The resolvers every getter consults; set once at construction and never replaced.
	 */
	private EncounterResolverConfig cfg = null;
	
	public EncounterReader(EncounterResolverConfig cfg)
	{
		this.cfg=cfg;
	}
	
	/**
	 * One formatter is shared by all instances and threads. Its output is twelve digits from year
	 * to minute, with seconds dropped and the clock read in UTC. Its use below is synchronized
	 * because SimpleDateFormat keeps mutable state while formatting.
	 */
	private static SimpleDateFormat sdf = null;
	static {
		sdf = new SimpleDateFormat("yyyyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	
	/**
	 * Converts a chosen PID to its string form via createXdsPatId. Any failure is rethrown as
	 * PidConversionException carrying the PID and the handler's config hierarchy, without the
	 * original exception attached.
	 */
	public String getPatIDAsStringValue(V2TransactionInstance trans,PatIdImpl patID) throws SException
	{
		try
		{
			String s = patID.createXdsPatId();
			trans.stl().debug("PID as String [" + s + "]");
			return s;
		}
		catch(Exception e )
		{
			throw new SException(SExceptionInfoSOO.PidConversionException, "PID {" + patID + "}.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
	}
	/**
	 * Picks the PI-type ID from the request's PID list, which throws PatientIdentifierIsNull if
	 * there is none. It then requires the ID's domain to be found in the piDomainsResolver's
	 * domain list.
	 */
	public PatIdImpl getPatientID(V2TransactionInstance trans) throws SException
	{
		PatIDList pidList = trans.data().rqMsgPIDs();
		trans.stl().debug("found PIDs:" + pidList);
		PatIdImpl piPID = _getPatientID(trans,pidList,false);

		/*
		 * The domain of the PatID must be part of the configured domain list,
		 * otherwise throw Exception.
		 */
		trans.stl().debug("Check Domain against configured Domain List.");
		// The DomainsException raised inside this try is caught by the catch below. A missing
		// domain therefore reaches the caller as NameSpaceException, with the DomainsException as
		// its cause.
		try
		{
			Domain piDomTmp = cfg.getKISPatientID_VR().getDomainFromDomainList(piPID,trans.stl());
			
			if (piDomTmp == null)
				throw new SException(SExceptionInfoSOO.DomainsException, "Can't find PID-Domain [" + piPID.getDomain() + "] in configured V2PIDResolver.domainList.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			
			
		}
		catch(Exception e)
		{
			throw new SException(SExceptionInfoSOO.NameSpaceException, "Can't set Namespace for PID [" + piPID + "]", trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
		return piPID;
		
	}
	
	/**
	 * Chains getPatientID and getPatIDAsStringValue, so it throws on a missing PI entry, an
	 * unlisted domain or a failed conversion.
	 */
	public String getPatientIDAsString(V2TransactionInstance trans) throws SException
	{
		PatIdImpl pid = getPatientID(trans);
		return getPatIDAsStringValue(trans, pid);
	}
	

	
	/**
	 * Convert a String with a KIS PID Value into a PatID Instance.
	 */
	private PatIdImpl _convertPID(String pid) throws SException
	{
		try
		{
			return new PatIdImpl(pid);
		}
		catch(Exception e)
		{
			// Parsing is done entirely by the PatIdImpl constructor; any failure there surfaces as
			// a validation exception with the original exception attached.
			throw new SException(SExceptionInfoSOO.SOOValueValitationException, "PatID [" + pid + "] valitation error.", "SOOEntryValidator._validatePIDFormat", e);
		}
	}

	
	/**
	 * Follows the same flow as getPatientID, but for the MRG list of a merge message, and it
	 * checks one extra rule first: the donor's domain must equal the survivor's, or
	 * DifferingDomainsFound is thrown. It uses the cfg argument rather than the field;
	 * getDonorPatientIDAsString passes the field.
	 */
	public PatIdImpl getDonorPatientID(V2TransactionInstance trans,PatIdImpl dominantPID,EncounterResolverConfig cfg) throws SException
	{
		PatIDList pidList = trans.data().rqMsgMRGs();
		trans.stl().debug("found MRG-PIDs:" + pidList);
		PatIdImpl piPID = _getPatientID(trans,pidList,true);

		
		/*
		 * Check that the MRG PID belongs to the same domain as the survivor PID.
		 */
		trans.stl().debug("Check donor Domain against survivor Domain.");
		// This comparison runs before the config lookup, so a domain mismatch is reported even
		// when the donor domain is also unlisted.
		if (!dominantPID.getDomain().equals(piPID.getDomain())) 
		{
			throw new SException(SExceptionInfoHl7V2Adapters.DifferingDomainsFound, 
					"Donor Patient Domain [" + piPID.getDomain() +"] is different to Survivor Patient Domain [" + dominantPID.getDomain() + "]", 
					trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
		
		trans.stl().debug("Check donor Domain against configured Domains List.");
		try
		{
			// As in getPatientID, a null lookup result is rethrown as NameSpaceException wrapping
			// the DomainsException.
			Domain piDomTmp = cfg.getAlteKISPatientID_VR().getDomainFromDomainList(piPID,trans.stl());
			
			if (piDomTmp == null)
				throw new SException(SExceptionInfoSOO.DomainsException, "Can't find MRG-PID-Domain [" + piPID.getDomain() + "] in configured V2MRGResolver.domainList.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			
		}
		catch(Exception e)
		{
			throw new SException(SExceptionInfoSOO.NameSpaceException, "Can't set Namespace for PID [" + piPID + "]", trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		return piPID;
	}
	
	
	/**
	 *  Resolve the donor Patient ID (MRG) - as PIPID - for a given transaction
	 *  and return it as String. The donor PID must have the same domain as
	 *  the given survivor PID.
	 */
	public String getDonorPatientIDAsString(V2TransactionInstance trans,String dominantPIDS) throws SException
	{
		// The survivor ID arrives as a string and is parsed first, so a malformed value fails here
		// before the MRG list is read.
		PatIdImpl dominantPID = _convertPID(dominantPIDS);
		PatIdImpl pid = getDonorPatientID(trans, dominantPID,cfg);
		return getPatIDAsStringValue(trans, pid);
	}
	
	
	/**
	 * Scans the list in order and returns the first entry whose type equals the PI domain type
	 * name; for example, entries typed "PN" then "PI" yield the second. An entry whose check
	 * throws, including one that is not a PatIdImpl, is logged and skipped. isMerge only changes
	 * the log text and which null-identifier exception is thrown.
	 */
	private PatIdImpl _getPatientID(V2TransactionInstance trans,PatIDList pidList, boolean isMerge) throws SException
	{
		
		String mrgTxt = (isMerge ?"MRG" :"");

		PatIdImpl piPID = null; // look for primary PI-Identifier
		for (PatID pid : pidList)
		{
			try
			{
				trans.stl().debug("Checking " +mrgTxt +" PID='" + pid + "' for PatIdType to use for further processing...");
				if (piPID == null && pid.getPatIDType() != null && pid.getPatIDType().equals(Domain.DomainType.PI.name()))
				{
					piPID = (PatIdImpl)pid;
					break;
				}
			}
			catch(Exception e)
			{
				// no PID for this element
				trans.stl().debug("Error (" +e.getMessage() +") while checking returned " +mrgTxt +" PID = " +pid);
			}
		}

		/* no PID found */
		if (piPID == null)
		{
			if(!isMerge)
			{
				throw new SException(SExceptionInfoSOO.PatientIdentifierIsNull, "No PIPID found with type [" + Domain.DomainType.PI.name() + "].", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			else
			{
				throw new SException(SExceptionInfoSOO.DonorPatientIdentifierIsNull, "No donor PIPID found with type[" + Domain.DomainType.PI.name()+ "].", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			
		}
		
		return piPID;
	}

	public String getEncounter(V2TransactionInstance trans) throws SException 
	{
		
		// A null result aborts with AlternateVisitNumberIsNull. The encounter resolver itself is
		// not null-checked, so it has to be configured before this is called.
		String Encounter = cfg.getEncounter_VR().resolveValue(trans.data(), null,trans.stl());
		
		if(Encounter == null)
		{
			throw new SException(SExceptionInfoSOO.AlternateVisitNumberIsNull, "No Alternate Encounter Number found!", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
		
		return Encounter;
	}
	
	public String getDonarEncounter(V2TransactionInstance trans) throws SException
	{
		// The donor counterpart of getEncounter, read through the donorEncounterNumber resolver.
		String donorEncounter = cfg.getAlteEncounter_VR().resolveValue(trans.data(), null,trans.stl());
		if(donorEncounter == null)
		{
			throw new SException(SExceptionInfoSOO.DonorAlternateVisitNumberIsNull, "No donor Alternate Encounter Number found!", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
		return donorEncounter;
	}
	/**
	 * Has three outcomes: null when no priFlag resolver is configured, true only for "1", and
	 * false for any other resolved value. An unresolved value throws.
	 */
	public Boolean isIdentified(V2TransactionInstance trans) throws SException
	{
		if(cfg.getPriFlag_VR() == null) return null;
		
		String priFlag = cfg.getPriFlag_VR().resolveValue(trans.data(), null,trans.stl());
		
		if(priFlag == null)
			throw new SException(SExceptionInfoSOO.SOOEventDateTimeIsNull, "No priFlag found!", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		
		if("1".equalsIgnoreCase(priFlag))
			return true;
		
		return false;
	}



	
	private String _convertDateTimeToUTCString(V2TransactionInstance trans, String StartEndDatum) throws SException
	{
		try
		{
			trans.stl().debug("SOO DateValue as String from the resolver [" + StartEndDatum + "]. ");
			// Only a DataTypeException from this parse is mapped to SOOHl7TSFormatException; other
			// runtime exceptions pass through unchanged.
			Date seDate = CommonTS.fromHl7TSFormat(StartEndDatum);
			trans.stl().debug("SOO DateValue as java.Date [" + seDate.toString() + "]. ");
			String datetime;
			synchronized (sdf)
			{
				datetime = sdf.format(seDate);
			}
			trans.stl().debug("SOO DateValue as UTC-String [" + datetime + "]. ");
			return datetime;
		}
		catch(DataTypeException e)
		{
			throw new SException(SExceptionInfoSOO.SOOHl7TSFormatException, "Can't parse HL7 TS Value [" + StartEndDatum + "].",trans.actHandlerExecuted().buildCfgHierarchyInfo());
		}
	}
	
	/**
	 * Returns null when no dischargeDate resolver is configured, an empty string when it resolves
	 * nothing, and otherwise the converted UTC string. Callers can thus tell "not configured"
	 * apart from "absent".
	 */
	public String getDischargedDate(V2TransactionInstance trans) throws SException
	{
		if( cfg.getDischargeDate_VR() == null) return null;
		
		String dischargeDate = cfg.getDischargeDate_VR().resolveValue(trans.data(), null,trans.stl());
		if(dischargeDate == null) return "";
		
		return _convertDateTimeToUTCString(trans, dischargeDate);
	}
	
	
	/**
	 * Returns null when no patientClass resolver is configured. "S" or "I", in either case, give
	 * true, and any other resolved class such as "O" gives false. An unresolved value throws.
	 */
	public Boolean isInpatient(V2TransactionInstance trans) throws SException 
	{
		if(cfg.getEncounterType_VR() == null) return null;
		
		String EncounterType = cfg.getEncounterType_VR().resolveValue(trans.data(), null,trans.stl());
		
		if(EncounterType == null)
			throw new SException(SExceptionInfoSOO.SOOEventDateTimeIsNull, "No EncounterType found!", trans.actHandlerExecuted().buildCfgHierarchyInfo());
		
		if("S".equalsIgnoreCase(EncounterType))
			return true;

		if("I".equalsIgnoreCase(EncounterType))
			return true;
		
		return false;
	}
	
	public String getMessageID(V2TransactionInstance trans) throws SException
	{
		// Taken straight from the request data, with no resolver involved.
		return trans.data().rqMsgID();
	}
	
}
