package com.lanbelor.ehr.base.plugin.interCom;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The intercommunication plugin: hands the patient to another application (the outside viewer), which reads it
 * from the session the answer names (the session properties, e.g. through the web services' listSessionProperties).
 */
public interface InterComEBPAccess extends EhrBasePluginAccess {

	ICStoreResponse storePat(ICStorePatReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
