/*
 * Decides whether two patient records refer to the same person by searching for any pair of
 * identifiers that agree on both the ID value and the universal ID of the assigning domain.
 */
package com.lanbelor.gwt.ehr.gui.client.patient;

import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/** Patient comparator
 * Used to compare two patients according to their PIDs to determine is they are equal
 */
public class PatientComparator
{
	public static boolean isEqual(EhrPatientClientDto patient1, EhrPatientClientDto patient2)
	{
		if (patient1 == null || patient2 == null) return false;
		List<EhrPIDClientDto> pids1 = patient1.getPid();
		List<EhrPIDClientDto> pids2 = patient2.getPid();
		if (pids1 == null && pids2 != null) return false;
		if (pids1 != null && pids2 == null) return false;
		// A patient without an identifier list never matches, not even when compared with itself.
		if (pids1 == null && pids2 == null) return false;
		
		for (EhrPIDClientDto pid1 : pids1)
		{
			for (EhrPIDClientDto pid2 : pids2)
			{
				// compare PIDs
				if (pid1.getPatientID() != null && pid1.getPatientID().equals(pid2.getPatientID()))
				{
					EhrDomainClientDto domain1 = pid1.getDomain();
					EhrDomainClientDto domain2 = pid2.getDomain();
					// A matching ID alone is not enough: ID 123 issued by two domains with
					// different universal IDs does not match, and the search goes on.
					if (domain1 != null && domain2 != null && domain1.getAuthUniversalID() != null && domain1.getAuthUniversalID().equals(domain2.getAuthUniversalID())) return true;
				}
			}
		}
		return false;
	}
}
