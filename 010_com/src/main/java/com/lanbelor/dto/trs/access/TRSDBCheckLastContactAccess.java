package com.lanbelor.dto.trs.access;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.melvitro.dto.db.DtoConnect;

import java.util.ArrayList;

/**
 * This class is a wrapper around the access for the trs DTO entities. 
 * All calls are delegated to a TRSDBAccess instance.
 */

public class TRSDBCheckLastContactAccess {
	
	/**
	 * Each wrapper gets its own delegate, built on the connection it was given.
	 */
	private TRSDBAccess dbA; 
	
	/**
	 * Constructor
	 * 
	 * @param c db connection
	 */
	public TRSDBCheckLastContactAccess(DtoConnect c)
	{
		dbA = new TRSDBAccess(c);
	}

	/**
	 * Get the last valid TRSDto entry.
	 * 
	 * @param providerID	the provider id
	 * @param patientID		the patient id
	 * 
	 * @return a TRSDto containing parts of the fields stored in the database or null.
	 */
	public TRSDto getLastValidContact(String providerID, String patientID) throws SException {
		// Without the flag, TRSDBAccess decides whether a missing entry gives null or an
		// exception.
		return dbA.getLastValidContact( providerID, patientID );
	}

	/**
	 * Get the last valid TRSDto entry.
	 * 
	 * @param providerID	the provider id.
	 * @param patientID		the patient id.
	 * @param errorIfNotFound	if false then return null if no entry was found, otherwise throw an exception.
	 * 
	 * @return a TRSDto containing parts of the fields stored in the database or null if no entry was found.
	 */
	public TRSDto getLastValidContact(String providerID, String patientID,
			boolean errorIfNotFound) throws SException {
		return dbA.getLastValidContact( providerID, patientID, errorIfNotFound );
	}

	/**
	 * get a list of trs entities based on a patients id.
	 * 
	 * @param patientID		the id of the patient.
	 * @param provider		the id of the provider.
	 * @param contactType	the type of the contact.
	 * @param caseID		the case id.
	 * 
	 * @return an arrayList of the TRSDto entities or empty list.
	 */
	public ArrayList<TRSDto> getContactListForPatient(String patientID, String provider, String contactType, String caseID) throws SException {
		// Note the order: patientID comes first here, while getLastValidContact takes providerID
		// first.
		return dbA.getContactListForPatient( patientID, provider, contactType, caseID );
	}
	
	/**
	 * Service method for updating a trs entry
	 * 
	 * @param dto		dto entity selected from the database.
	 * @return	number of records updated
	 */
	public int update(TRSDto dto) throws SException {
		// Returns the delegate's count as is; zero means no row was updated.
		return dbA.update( dto );
	}

} // end of TRSDBCheckLastContactAccess class
