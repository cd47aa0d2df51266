/*
 * Declares the synchronous GWT RPC contract for form operations. Each operation takes one request
 * object and returns the matching response type, or throws EhrException to the caller. The
 * @RemoteServiceRelativePath value maps calls to a servlet path relative to the module base. The
 * nested Util class lazily creates one shared asynchronous proxy through GWT.create.
 */
package com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

@RemoteServiceRelativePath("EhrRS_Forms")
public interface EhrRS_Forms extends RemoteService {

	public QueryFormRsp queryForm ( QueryFormRq objRequest ) throws EhrException;
	
	public RetrieveFormRsp retrieveForm ( RetrieveFormRq objRequest ) throws EhrException;
	
	public SubmitFormRsp submitForm ( SubmitFormRq objRequest ) throws EhrException;

	public ArchiveFormRsp archiveForm (  ArchiveFormRq objRequest ) throws EhrException;

	/**
	* Utility/Convenience class.
	* Use EhrRS_Forms.Util.getInstance() to access static instance of EhrRS_FormsAsync.
	*/
	public static class Util {

		/**
		 * Null until the first getInstance call; after that, every caller receives this same
		 * proxy.
		 */
		private static EhrRS_FormsAsync instance;

		public static EhrRS_FormsAsync getInstance() {

			if (instance == null) {

				// The cast relies on GWT's rule that GWT.create on a RemoteService interface
				// yields an implementation of its Async counterpart. Only the first call reaches
				// this line.
				instance = (EhrRS_FormsAsync) GWT.create(EhrRS_Forms.class);

			} // end if

			return instance;

		} // end getInstance

	} // end class Util

} // end interface EhrRS_Forms
