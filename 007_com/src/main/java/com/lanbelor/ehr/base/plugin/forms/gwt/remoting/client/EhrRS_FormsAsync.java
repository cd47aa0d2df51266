/*
 * Mirrors the synchronous forms service for client code. Each operation takes the same request
 * plus an AsyncCallback typed with the response, and returns nothing because the result or error
 * arrives later through the callback. GWT requires method names and request parameters to match
 * EhrRS_Forms, so any change must be made in both interfaces.
 */
package com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;

/**
 * Asynchronous counterpart of EhrRS_Forms.
 */
public interface EhrRS_FormsAsync {

	void queryForm ( QueryFormRq objRequest, AsyncCallback<QueryFormRsp> objCallback );
	
	void retrieveForm(RetrieveFormRq objRequest, AsyncCallback<RetrieveFormRsp> objCallback);

	void submitForm ( SubmitFormRq objRequest, AsyncCallback<SubmitFormRsp> objCallback );

	void archiveForm ( ArchiveFormRq objRequest, AsyncCallback<ArchiveFormRsp> objCallback );

} // end interface EhrRS_FormsAsync
