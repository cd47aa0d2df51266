package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The EFA (case record) plugin: a patient's EFA folder created with its consent document (the permissions of the
 * folder) through the XDS source plugin, the permissions read from the consent document and updated by a new
 * consent document that replaces it.
 */
public interface EFAEBPAccess extends EhrBasePluginAccess
{
	EFACreateRsp createEFAFolderWithPermission(EFACreateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	EFAQueryRsp queryEFAFolderPermission(EFAQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	EFAUpdateRsp updateEFAFolderPermission(EFAUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
