/*
 * Declares the four form operations (query, retrieve, submit, archive) that other plugin code
 * calls on the forms plugin. Each one takes its own request type, the plugin connection context
 * and a trace, and returns the matching response or throws EhrException.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface FormsEBPAccess extends EhrBasePluginAccess {

	/**
	 * Callers get a typed QueryFormRsp; the implementation reaches it by casting whatever its
	 * executor returns.
	 */
	public QueryFormRsp queryForm(QueryFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException;
	
	public RetrieveFormRsp retrieveForm(RetrieveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException;
	
	/**
	 * The connection context and trace are passed through unchanged to the executor that does the
	 * work.
	 */
	public SubmitFormRsp submitForm(SubmitFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException;
	
	/**
	 * Archive has the same signature as the others, so a new operation can be added by copying
	 * this pattern with its own request and response types.
	 */
	public ArchiveFormRsp archiveForm(ArchiveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException;

}
