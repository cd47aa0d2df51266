package com.lanbelor.ehr.base.plugin.duplicatemanagement;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Access interface of the duplicate management plugin (second version, on two patients): potential
 * duplicates of a period or of one patient, in both directions ("RVR": reverse, from the duplicate to
 * its origin), the link group of a patient, and the change of a duplicate's status or comment.
 */
public interface DuplicateManagement2EBPAccess extends EhrBasePluginAccess
{
	DblMngQueryRsp queryPotentialDuplicatePatients(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	DblMngQueryRsp queryRVRPotentialDuplicatePatients(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	DblMngQueryRsp queryPotentialDuplicateOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	DblMngQueryRsp queryRVRPotentialDuplicateOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	DblMngQueryRsp queryLinkedOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	DblMngAdministrationRsp changeDuplicateStatus(DblMng2PatAdministrationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
