/*
 * Declares the synchronous GWT RPC contract for creating an EFA folder together with its
 * permission, and for querying and updating that permission. Each operation has its own request
 * and response pair from the pap data package. Util lazily creates and shares the single generated
 * EhrRS_EFAAsync proxy, bound to the relative path EhrRS_EFA.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the EFA (case record) service: folders with their permissions.
 */
@RemoteServiceRelativePath("EhrRS_EFA")
public interface EhrRS_EFA extends RemoteService {
	EFACreateRsp createEFAFolderWithPermission(EFACreateRq rq) throws EhrException;

	EFAQueryRsp queryEFAFolderPermission(EFAQueryRq rq) throws EhrException;

	EFAUpdateRsp updateEFAFolderPermission(EFAUpdateRq rq) throws EhrException;

	public static class Util {
		private static EhrRS_EFAAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_EFAAsync getInstance() {
			// The null check runs on every call; only the first call reaches GWT.create.
			if (instance == null)
				instance = (EhrRS_EFAAsync) GWT.create(EhrRS_EFA.class);
			return instance;
		}
	}
}
